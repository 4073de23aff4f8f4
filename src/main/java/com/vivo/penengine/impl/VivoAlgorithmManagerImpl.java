/*
 * Passes calls through to the pen engine's VivoAlgorithmManager, which is built through reflection
 * only when PenEngineManager reports the engine available. Each public method first checks that
 * the manager exists and returns false, null or nothing if it does not. Otherwise it looks up a
 * public method of the same name on the manager's runtime class and invokes it, logging and
 * swallowing any exception. The list-based methods convert TouchPointData to the engine's
 * TouchPointInternal before the call and convert the returned internal objects back into
 * TouchPointData and RecognizeShapeData.
 */
package com.vivo.penengine.impl;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.vivo.penengine.entity.ShapeDataInternal;
import com.vivo.penengine.entity.TouchPointInternal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VivoAlgorithmManagerImpl {
    private static final String TAG = "VivoAlgorithmManagerImpl";
    /**
     * Stays null when the engine is unavailable or construction fails. Nothing else assigns it, so
     * every call on this instance then takes the null branch.
     */
    private Object algorithmManager = null;

    public VivoAlgorithmManagerImpl(Context context) {
        EngineLog.d(TAG, "invoke init");
        boolean flag = PenEngineManager.isEngineAvailable(context);
        if (!flag) {
            EngineLog.e(TAG, "init error: engine is not available");
            return;
        }
        try {
            // Needs a public constructor that takes a Context; any reflection or constructor
            // failure leaves algorithmManager null.
            Class<?> cls = Class.forName("com.vivo.penengine.manager.VivoAlgorithmManager");
            Constructor<?> constructor = cls.getConstructor(Context.class);
            this.algorithmManager = constructor.newInstance(context);
        } catch (Exception e) {
            EngineLog.e(TAG, "init algo manager error", e);
        }
    }

    @Deprecated
    public boolean isFeatureEnable() {
        if (null == this.algorithmManager) {
            EngineLog.e(TAG, "failed to invoke isFeatureEnable: manger is null");
            return false;
        }
        EngineLog.d(TAG, "invoke isFeatureEnable");
        boolean flag = false;
        try {
            // getMethod finds only public methods. A missing method, an exception thrown by the
            // engine, or a null result that fails to unbox all land in the catch and give false.
            Method method = this.algorithmManager.getClass().getMethod("isFeatureEnable", new Class[0]);
            flag = ((Boolean) method.invoke(this.algorithmManager, new Object[0])).booleanValue();
        } catch (Exception e) {
            EngineLog.e(TAG, "isFeatureEnable error", e);
        }
        return flag;
    }

    public boolean isEstimateEnable() {
        if (null == this.algorithmManager) {
            EngineLog.e(TAG, "failed to invoke isEstimateEnable: manager is null");
            return false;
        }
        EngineLog.d(TAG, "invoke isEstimateEnable");
        boolean flag = false;
        try {
            Method method = this.algorithmManager.getClass().getMethod("isEstimateEnable", new Class[0]);
            flag = ((Boolean) method.invoke(this.algorithmManager, new Object[0])).booleanValue();
        } catch (Exception e) {
            EngineLog.e(TAG, "isEstimateEnable error", e);
        }
        return flag;
    }

    public PointF computeEstimatePoint(MotionEvent motionEvent) {
        if (null == this.algorithmManager) {
            EngineLog.e(TAG, "failed to invoke computeEstimatePoint: manager is null");
            return null;
        }
        EngineLog.d(TAG, "invoke computeEstimatePoint");
        PointF result = null;
        try {
            Method method = this.algorithmManager.getClass().getMethod("computeEstimatePoint", MotionEvent.class);
            // A null or failing engine call leaves result null, so callers must handle a null
            // point.
            result = (PointF) method.invoke(this.algorithmManager, motionEvent);
        } catch (Exception e) {
            EngineLog.e(TAG, "computeEstimatePoint error", e);
        }
        return result;
    }

    @Deprecated
    public void setRefreshRate(int rate) {
        if (null == this.algorithmManager) {
            EngineLog.e(TAG, "failed to invoke setRefreshRate: manager is null");
            return;
        }
        EngineLog.d(TAG, "invoke setRefreshRate");
        try {
            // Integer.TYPE selects a parameter of primitive int, not Integer; rate is boxed for
            // invoke and unboxed by reflection.
            Method method = this.algorithmManager.getClass().getMethod("setRefreshRate", Integer.TYPE);
            method.invoke(this.algorithmManager, Integer.valueOf(rate));
        } catch (Exception e) {
            EngineLog.e(TAG, "setRefreshRate error", e);
        }
    }

    public void release() {
        if (null == this.algorithmManager) {
            EngineLog.e(TAG, "failed to invoke release: manager is null");
            return;
        }
        EngineLog.d(TAG, "invoke release");
        try {
            Method method = this.algorithmManager.getClass().getMethod("release", new Class[0]);
            // Errors from the engine's release are only logged, and algorithmManager is not
            // cleared afterward.
            method.invoke(this.algorithmManager, new Object[0]);
        } catch (Exception e) {
            EngineLog.e(TAG, "release error", e);
        }
    }

    public boolean isComputeShapeEnable() {
        if (null == this.algorithmManager) {
            EngineLog.e(TAG, "failed to invoke isComputeShapeEnable: manager is null");
            return false;
        }
        EngineLog.d(TAG, "invoke isComputeShapeEnable");
        boolean flag = false;
        try {
            Method method = this.algorithmManager.getClass().getMethod("isComputeShapeEnable", new Class[0]);
            flag = ((Boolean) method.invoke(this.algorithmManager, new Object[0])).booleanValue();
        } catch (Exception e) {
            EngineLog.e(TAG, "isComputeShapeEnable error", e);
        }
        return flag;
    }

    /**
     * Returns null when the manager or either entity class is missing, or when the engine call
     * fails.
     */
    public RecognizeShapeData computeShapeData(List<TouchPointData> touchPointData) {
        if (null == this.algorithmManager) {
            EngineLog.e(TAG, "failed to invoke computeShapeData: manager is null");
            return null;
        }
        boolean isExist = false;
        try {
            // Both entity classes are checked by name before this method touches them, so a
            // missing one logs and returns null instead of failing on first use.
            Class.forName("com.vivo.penengine.entity.TouchPointInternal");
            Class.forName("com.vivo.penengine.entity.ShapeDataInternal");
            isExist = true;
        } catch (Exception e) {
            EngineLog.e(TAG, "computeShapeData error: class not exists", e);
        }
        if (!isExist) {
            return null;
        }
        RecognizeShapeData result = null;
        List<TouchPointInternal> touchPointListInternal = new ArrayList<>();
        // touchPointData must not be null, since this loop runs outside any try; a null element
        // becomes a null entry in the converted list.
        for (TouchPointData touchPointData2 : touchPointData) {
            touchPointListInternal.add(convertToTouchPointInternal(touchPointData2));
        }
        EngineLog.d(TAG, "invoke computeShapeData");
        try {
            Method method = this.algorithmManager.getClass().getMethod("computeShapeData", List.class);
            Object mData = method.invoke(this.algorithmManager, touchPointListInternal);
            // A result of any other type fails the cast inside the try and yields null; a null
            // result passes the cast and converts to null.
            result = convertToRecognizeShapeData((ShapeDataInternal) mData);
        } catch (Exception e2) {
            EngineLog.e(TAG, "computeShapeData error", e2);
        }
        return result;
    }

    public TouchPointData computeEstimatePoint(List<TouchPointData> touchPointData) {
        if (null == this.algorithmManager) {
            EngineLog.e(TAG, "failed to invoke computeEstimatePoint: manager is null");
            return null;
        }
        boolean isExist = false;
        try {
            // Only TouchPointInternal is checked, since this overload returns a single point
            // rather than shape data.
            Class.forName("com.vivo.penengine.entity.TouchPointInternal");
            isExist = true;
        } catch (Exception e) {
            EngineLog.e(TAG, "computeEstimatePoint error: class not exists", e);
        }
        if (!isExist) {
            return null;
        }
        TouchPointData result = null;
        List<TouchPointInternal> touchPointListInternal = new ArrayList<>();
        for (TouchPointData touchPointData2 : touchPointData) {
            touchPointListInternal.add(convertToTouchPointInternal(touchPointData2));
        }
        EngineLog.d(TAG, "invoke computeEstimatePoint");
        try {
            // This lookup is told apart from the MotionEvent overload by its List parameter type.
            Method method = this.algorithmManager.getClass().getMethod("computeEstimatePoint", List.class);
            Object estimateData = method.invoke(this.algorithmManager, touchPointListInternal);
            result = convertToTouchPointData((TouchPointInternal) estimateData);
        } catch (Exception e2) {
            EngineLog.e(TAG, "computeEstimatePoint error", e2);
        }
        return result;
    }

    private RecognizeShapeData convertToRecognizeShapeData(ShapeDataInternal shapeData) {
        if (null == shapeData) {
            return null;
        }
        // Expects a non-null origin point list, and converts each point back in the same order.
        List<TouchPointInternal> touchPointListInternal = shapeData.getOriginPoints();
        List<TouchPointData> touchPointList = new ArrayList<>();
        for (int i = 0; i < touchPointListInternal.size(); i++) {
            touchPointList.add(convertToTouchPointData(touchPointListInternal.get(i)));
        }
        // Type, data and shape path pass through unchanged; only the points are converted.
        return new RecognizeShapeData(shapeData.getType(), shapeData.getData(), shapeData.getShapePath(), touchPointList);
    }

    private TouchPointData convertToTouchPointData(TouchPointInternal touchPointInternal) {
        if (null == touchPointInternal) {
            return null;
        }
        // The constructor covers five fields, so orientation and tilt need the setters that
        // follow.
        TouchPointData touchPointData = new TouchPointData(touchPointInternal.getX(), touchPointInternal.getY(), touchPointInternal.getPressure(), touchPointInternal.getTime(), touchPointInternal.isHistory());
        touchPointData.setOrientation(touchPointInternal.getOrientation());
        touchPointData.setTilt(touchPointInternal.getTilt());
        return touchPointData;
    }

    private TouchPointInternal convertToTouchPointInternal(TouchPointData touchPointData) {
        if (null == touchPointData) {
            return null;
        }
        // Copies all seven TouchPointData fields, mirroring convertToTouchPointData field for
        // field.
        TouchPointInternal touchPoint = new TouchPointInternal();
        touchPoint.setX(touchPointData.getX());
        touchPoint.setY(touchPointData.getY());
        touchPoint.setPressure(touchPointData.getPressure());
        touchPoint.setTilt(touchPointData.getTilt());
        touchPoint.setOrientation(touchPointData.getOrientation());
        touchPoint.setTime(touchPointData.getTime());
        touchPoint.setHistory(touchPointData.isHistory());
        return touchPoint;
    }
}
