/*
 * Wraps a canvas view from the pen engine. The constructor creates that view by reflection and
 * adds it as a full-size child of this FrameLayout, and each public method forwards to the engine
 * view by looking up the method of the same name at call time. mVivoCanvasView is checked first
 * everywhere: when it is null, or when reflection throws, the call is logged and returns null,
 * false, 0 or nothing. Listener registration wraps the caller's OnCanvasListener in a
 * DrawStatusListener adapter that converts pen and step types. Those adapters are kept in
 * mDrawListenerHashMap so that unregister and release can reach them.
 */
package com.vivo.penengine.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.torviria.core.utils.VReflectionUtils;
import com.vivo.penengine.entity.PenInternal;
import com.vivo.penengine.entity.StepTypeInternal;
import com.vivo.penengine.view.DrawStatusListener;
import com.vivo.penengine.view.VivoCanvasView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * VivoCanvasView
 * 画布，提供清除、撤销重做、加载、保存等功能
 */
public class VivoCanvasViewImpl extends FrameLayout {

    private static final String TAG = "VivoCanvasViewImpl";

    /**
     * Maps each caller listener to the DrawStatusListener adapter given to the engine, so that
     * unregisterOnCanvasListener can pass the same adapter instance back. Registering the same
     * listener again first unregisters its old adapter, then replaces its entry.
     */
    private final HashMap<VivoCanvasViewImpl.OnCanvasListener, DrawStatusListener> mDrawListenerHashMap =
            new HashMap<>();

    /**
     * Engine canvas instance, held as Object and reached only through reflection. It stays null
     * when the engine is unavailable or its constructor failed, and every method below checks that
     * before doing anything.
     */
    private Object mVivoCanvasView;


    public VivoCanvasViewImpl(Context context) {
        this(context, null);
    }

    public VivoCanvasViewImpl(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VivoCanvasViewImpl(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        EngineLog.d(TAG, "invoke construction");
        // Returning here leaves mVivoCanvasView null, so every later call becomes a logged no-op.
        // This path also skips the night mode call at the end of the constructor.
        if(!PenEngineManager.isEngineAvailable(context)){
            EngineLog.e(TAG, "init error: engine is not available");
            return;
        }
        try {
            // Loads the engine class by name and calls its public (Context, AttributeSet, int)
            // constructor with the same arguments this view received, so XML attributes and the
            // default style reach the engine view.
            Class<?> viewClazz = Class.forName("com.vivo.penengine.view.VivoCanvasView");
            Constructor<?> declaredConstructor = viewClazz.getConstructor(Context.class,
                    AttributeSet.class,
                    int.class);
            mVivoCanvasView = declaredConstructor.newInstance(context, attributeSet, defStyleAttr);
            // MATCH_PARENT on both axes makes the engine view fill this container.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView((View) mVivoCanvasView, params);
        } catch (Exception e) {
            // Any failure here (class not found, no such constructor, the constructor throwing) is
            // only logged. The field stays null and construction of this view still completes.
            EngineLog.e(TAG, "init canvas view error", e);
        }
        // Runs whether or not the reflection block above succeeded, but not after the early return
        // for an unavailable engine.
        VReflectionUtils.setNightMode(this, 0);
    }


    public boolean canRedo() {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke canRedo: canvas is null");
            return false;
        }
        EngineLog.d(TAG, "invoke canRedo");
        try {
            // getMethod finds only public methods, including inherited ones, and the lookup is
            // repeated on every call. If invoke returns null, the unboxing cast throws; the catch
            // turns that into false.
            Method canRedo = mVivoCanvasView.getClass().getMethod("canRedo");
            return (boolean) canRedo.invoke(mVivoCanvasView);
        } catch (Exception e) {
            EngineLog.e(TAG, "canRedo error", e);
        }
        return false;
    }

    public boolean canUndo() {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke canUndo: canvas is null");
            return false;
        }
        EngineLog.d(TAG, "invoke canUndo");
        try {
            // Same pattern as canRedo: a missing method, a throwing method or a null result all
            // give false, so false does not distinguish "nothing to undo" from a failure.
            Method canUndo = mVivoCanvasView.getClass().getMethod("canUndo");
            return (boolean) canUndo.invoke(mVivoCanvasView);
        } catch (Exception e) {
            EngineLog.e(TAG, "canUndo error", e);
        }
        return false;
    }

    public void clearAll() {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke clearAll: canvas is null");
            return;
        }
        EngineLog.d(TAG, "invoke clearAll");
        try {
            Method clearAll = mVivoCanvasView.getClass().getMethod("clearAll");
            clearAll.invoke(mVivoCanvasView);
        } catch (Exception e) {
            EngineLog.e(TAG, "clearAll error", e);
        }
    }

    public void clearLassoMode() {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke clearLassoMode: canvas is null");
            return;
        }
        EngineLog.d(TAG, "invoke clearLassoMode");
        try {
            // Looks up clearLassoMode by name and calls it with no arguments; errors are only
            // logged.
            Method clearAll = mVivoCanvasView.getClass().getMethod("clearLassoMode");
            clearAll.invoke(mVivoCanvasView);
        } catch (Exception e) {
            EngineLog.e(TAG, "clearLassoMode error", e);
        }
    }

    public void clearStep() {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke clearStep: canvas is null");
            return;
        }
        EngineLog.d(TAG, "invoke clearStep");
        try {
            Method clearStep = mVivoCanvasView.getClass().getMethod("clearStep");
            clearStep.invoke(mVivoCanvasView);
        } catch (Exception e) {
            EngineLog.e(TAG, "clearStep error", e);
        }
    }

    public RectF getContentRange() {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke getContentRange: canvas is null");
            return null;
        }
        EngineLog.d(TAG, "invoke getContentRange");
        try {
            // Callers must handle null, which comes back both when the canvas is missing and when
            // the engine call fails or itself returns null.
            Method getContentRange = mVivoCanvasView.getClass().getMethod("getContentRange");
            return (RectF) getContentRange.invoke(mVivoCanvasView);
        } catch (Exception e) {
            EngineLog.e(TAG, "getContentRange error", e);
        }
        return null;
    }

    /**
     * @deprecated 已废弃，请勿使用
     */
    @Deprecated
    public int getVisibleMaxSize() {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke getVisibleMaxSize: canvas is null");
            return 0;
        }
        EngineLog.d(TAG, "invoke getVisibleMaxSize");
        try {
            Method getVisibleMaxSize = mVivoCanvasView.getClass().getMethod("getVisibleMaxSize");
            // Returns 0 when the canvas is missing or the call fails, the same value a real result
            // of 0 would give.
            return (int) getVisibleMaxSize.invoke(mVivoCanvasView);
        } catch (Exception e) {
            EngineLog.e(TAG, "getVisibleMaxSize error", e);
        }
        return 0;
    }

    public float getVisibleTop() {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke getVisibleTop: canvas is null");
            return 0;
        }
        EngineLog.d(TAG, "invoke getVisibleTop");
        try {
            Method getVisibleTop = mVivoCanvasView.getClass().getMethod("getVisibleTop");
            // A return of 0 cannot be told apart from a failed call, since both the null check and
            // the catch also give 0.
            return (float) getVisibleTop.invoke(mVivoCanvasView);
        } catch (Exception e) {
            EngineLog.e(TAG, "getVisibleTop error", e);
        }
        return 0;
    }


    public VivoCanvasView getVivoCanvasView() {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke getVivoCanvasView: canvas is null");
            return null;
        }

        EngineLog.d(TAG, "invoke getVivoCanvasView");
        // The cast matches because the object was created from the class of this same name in the
        // constructor. It returns null when that creation never happened.
        return (VivoCanvasView) mVivoCanvasView;
    }

    public boolean hasBaseLayer() {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke hasBaseLayer: canvas is null");
            return false;
        }
        EngineLog.d(TAG, "invoke hasBaseLayer");
        try {
            Method hasBaseLayer = mVivoCanvasView.getClass().getMethod("hasBaseLayer");
            return (boolean) hasBaseLayer.invoke(mVivoCanvasView);
        } catch (Exception e) {
            EngineLog.e(TAG, "hasBaseLayer error", e);
        }
        return false;
    }

    public void load(String path) {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke load: canvas is null");
            return;
        }
        // The path is passed to the engine unchanged. This method returns no result; engine errors
        // are only logged.
        EngineLog.d(TAG, "invoke load: path=" + path);
        try {
            Method load = mVivoCanvasView.getClass().getMethod("load", String.class);
            load.invoke(mVivoCanvasView, path);
        } catch (Exception e) {
            EngineLog.e(TAG, "load error", e);
        }
    }

    public void registerOnCanvasListener(VivoCanvasViewImpl.OnCanvasListener listener) {
        // A null listener takes this early return in the same way as a missing canvas.
        if (mVivoCanvasView == null || listener == null) {
            EngineLog.e(TAG, "failed to invoke registerOnCanvasListener: canvas is null");
            return;
        }
        boolean exists = true;
        try {
            // Confirms that the engine's DrawStatusListener class can be loaded before the
            // anonymous adapter below is created; if it cannot, registration stops here.
            Class.forName("com.vivo.penengine.view.DrawStatusListener");
        } catch (Exception e) {
            exists = false;
            EngineLog.e(TAG, "registerOnCanvasListener error: listener not exists", e);
        }
        if (!exists) {
            return;
        }
        EngineLog.d(TAG, "invoke registerOnCanvasListener");
        // The adapter passes load and save results through unchanged. It converts pen types to
        // ints with convertToPenType and step types to StepType with convertToStepType.
        DrawStatusListener l = new DrawStatusListener() {
            @Override
            public void onPathLoaded(boolean b) {
                listener.onPathLoaded(b);
            }

            @Override
            public void onPenChange(PenInternal.PenType penType) {
                listener.onPenChange(convertToPenType(penType));
            }

            @Override
            public void onSave(boolean b, String s) {
                listener.onSave(b, s);
            }

            @Override
            public void onStepChanged(StepTypeInternal stepType) {
                listener.onStepChanged(convertToStepType(stepType));
            }
        };
        // Registering the same listener again first unregisters its previous adapter from the
        // engine and removes its map entry, so put below stores only the new adapter for that
        // listener.
        if (mDrawListenerHashMap.containsKey(listener)) {
            unregisterOnCanvasListener(listener);
        }
        // The entry is stored before the engine call, so if registration throws, the map still
        // holds the adapter. A later unregister will then try to remove it from the engine.
        mDrawListenerHashMap.put(listener, l);
        try {
            Method register = mVivoCanvasView.getClass()
                    .getMethod("registerDrawStatusListener", DrawStatusListener.class);
            register.invoke(mVivoCanvasView, l);
        } catch (Exception e) {
            EngineLog.e(TAG, "registerOnCanvasListener error", e);
        }
    }

    public void release() {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke release: canvas is null");
            return;
        }
        EngineLog.d(TAG, "invoke release");
        // Clears the whole map. After this, unregisterOnCanvasListener for any earlier listener
        // finds no adapter and returns without calling the engine.
        mDrawListenerHashMap.clear();
        try {
            Method release = mVivoCanvasView.getClass().getMethod("release");
            release.invoke(mVivoCanvasView);
        } catch (Exception e) {
            EngineLog.e(TAG, "release error", e);
        }
    }

    public void save(String path) {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke save: canvas is null");
            return;
        }
        EngineLog.d(TAG, "invoke save: path=" + path);
        try {
            // The path is passed to the engine unchanged and no result is returned here. The
            // OnCanvasListener.onSave callback carries a success flag and a path.
            Method clearStep = mVivoCanvasView.getClass().getMethod("save", String.class);
            clearStep.invoke(mVivoCanvasView, path);
        } catch (Exception e) {
            EngineLog.e(TAG, "save error", e);
        }
    }

    public Bitmap screenshot(RectF pathRange) {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke screenshot: canvas is null");
            return null;
        }
        EngineLog.d(TAG, "invoke screenshot");
        try {
            Method screenshot = mVivoCanvasView.getClass().getMethod("screenshot", RectF.class);
            // pathRange is passed unchanged. Null comes back when the canvas is missing, when the
            // call fails, or when the engine returns null.
            return (Bitmap) screenshot.invoke(mVivoCanvasView, pathRange);
        } catch (Exception e) {
            EngineLog.e(TAG, "screenshot error", e);
        }
        return null;
    }

    public void setBaseLayer(Bitmap bitmap) {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke setBaseLayer: canvas is null");
            return;
        }
        // The log line prints the bitmap's toString; the bitmap object itself is passed to the
        // engine.
        EngineLog.d(TAG, "invoke setBaseLayer: bitmap=" + bitmap);
        try {
            Method clearStep = mVivoCanvasView.getClass().getMethod("setBaseLayer", Bitmap.class);
            clearStep.invoke(mVivoCanvasView, bitmap);
        } catch (Exception e) {
            EngineLog.e(TAG, "setBaseLayer error", e);
        }
    }

    public void setVisibleSize(float width, float height) {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke setVisibleSize: canvas is null");
            return;
        }
        EngineLog.d(TAG, "invoke setVisibleSize: width=" + width + ", height=" + height);
        try {
            // Both floats are boxed for invoke and matched to the engine's (float, float)
            // parameters.
            Method clearStep = mVivoCanvasView.getClass().getMethod("setVisibleSize", float.class, float.class);
            clearStep.invoke(mVivoCanvasView, width, height);
        } catch (Exception e) {
            EngineLog.e(TAG, "setVisibleSize error", e);
        }
    }

    public void setVisibleTop(float visibleTop) {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke setVisibleTop: canvas is null");
            return;
        }
        EngineLog.d(TAG, "invoke setVisibleTop: visibleTop=" + visibleTop);
        try {
            // visibleTop is passed as-is; getVisibleTop reads it back from the engine.
            Method clearStep = mVivoCanvasView.getClass().getMethod("setVisibleTop", float.class);
            clearStep.invoke(mVivoCanvasView, visibleTop);
        } catch (Exception e) {
            EngineLog.e(TAG, "setVisibleTop error", e);
        }
    }

    public void stretchCanvasBottom(int height) {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke stretchCanvasBottom: canvas is null");
            return;
        }
        EngineLog.d(TAG, "invoke stretchCanvasBottom: bottomOffset=" + height);
        try {
            // The int argument is logged as bottomOffset and passed unchanged to the engine's
            // stretchCanvasBottom(int).
            Method clearStep = mVivoCanvasView.getClass().getMethod("stretchCanvasBottom", int.class);
            clearStep.invoke(mVivoCanvasView, height);
        } catch (Exception e) {
            EngineLog.e(TAG, "stretchCanvasBottom error", e);
        }
    }

    public void stretchCanvasTop(int height) {
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke stretchCanvasTop: canvas is null");
            return;
        }
        EngineLog.d(TAG, "invoke stretchCanvasTop: topOffset=" + height);
        try {
            // The int argument is logged as topOffset and passed unchanged to the engine's
            // stretchCanvasTop(int).
            Method clearStep = mVivoCanvasView.getClass().getMethod("stretchCanvasTop", int.class);
            clearStep.invoke(mVivoCanvasView, height);
        } catch (Exception e) {
            EngineLog.e(TAG, "stretchCanvasTop error", e);
        }
    }

    public void unregisterOnCanvasListener(OnCanvasListener listener) {
        // A null listener is not rejected here. Since register never stores a null key, the map
        // lookup below returns null and the method returns early.
        if (mVivoCanvasView == null) {
            EngineLog.e(TAG, "failed to invoke unregisterOnCanvasListener: canvas is null");
            return;
        }
        boolean exists = true;
        try {
            Class.forName("com.vivo.penengine.view.DrawStatusListener");
        } catch (Exception e) {
            exists = false;
            EngineLog.e(TAG, "unregisterOnCanvasListener error: listener not exists", e);
        }
        if (!exists) {
            return;
        }
        EngineLog.d(TAG, "invoke unregisterOnCanvasListener");
        // Removing the entry yields the adapter built at registration. An unknown listener yields
        // null and the engine is not called. The entry is gone even if the engine call below
        // throws.
        DrawStatusListener l = mDrawListenerHashMap.remove(listener);
        if (l == null) {
            return;
        }
        try {
            Method unregister = mVivoCanvasView.getClass()
                    .getMethod("unregisterDrawStatusListener", DrawStatusListener.class);
            unregister.invoke(mVivoCanvasView, l);
        } catch (Exception e) {
            EngineLog.e(TAG, "unregisterOnCanvasListener error", e);
        }
    }

    /**
     * Turns engine pen types into the ints passed to onPenChange: PENCIL 1, FOUNTAIN_PEN 2,
     * MARK_PEN 3, WATERCOLOR_PEN 4, LASSO 5, POINT_ERASE 6, STROKE_ERASE 7. Any other value,
     * including null, gives 0; for example LASSO gives 5.
     */
    private int convertToPenType(PenInternal.PenType type) {
        if (type == PenInternal.PenType.FOUNTAIN_PEN) {
            return 2;
        } else if (type == PenInternal.PenType.PENCIL) {
            return 1;
        } else if (type == PenInternal.PenType.MARK_PEN) {
            return 3;
        } else if (type == PenInternal.PenType.WATERCOLOR_PEN) {
            return 4;
        } else if (type == PenInternal.PenType.LASSO) {
            return 5;
        } else if (type == PenInternal.PenType.POINT_ERASE) {
            return 6;
        } else if (type == PenInternal.PenType.STROKE_ERASE) {
            return 7;
        }
        return 0;
    }

    /**
     * Matches the four engine step types to the StepType constants of the same names. Any other
     * value, including null, returns null, so onStepChanged can receive null.
     */
    private StepType convertToStepType(StepTypeInternal type) {
        if (type == StepTypeInternal.NEW) {
            return StepType.NEW;
        } else if (type == StepTypeInternal.UNDO) {
            return StepType.UNDO;
        } else if (type == StepTypeInternal.REDO) {
            return StepType.REDO;
        } else if (type == StepTypeInternal.CLEAR) {
            return StepType.CLEAR;
        }
        return null;
    }

    /**
     * 画布监听接口
     */
    public interface OnCanvasListener {

        /**
         * 文件加载状态
         *
         * @param success true成功，false失败
         */
        void onPathLoaded(boolean success);

        /**
         * 画笔发生切换
         *
         * @param penType 画笔类型
         */
        void onPenChange(int penType);

        /**
         * 文件保存状态监听
         *
         * @param success true：成功，false：失败
         * @param path    保存的地址
         */
        void onSave(boolean success, String path);

        /**
         * 撤销或重做等操作
         *
         * @param stepType 操作类型{@link StepType}
         */
        void onStepChanged(StepType stepType);
    }
}
