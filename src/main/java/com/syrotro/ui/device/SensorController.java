/*
 * Registers a listener for the default sensor of one numeric type and forwards each reading to an
 * optional SensorCallback. The constructor registers at once, with events delivered through a
 * handler on the given looper, so callbacks run on that looper's thread. unregister stops
 * delivery. Accuracy changes and handler messages are only logged.
 */
package com.syrotro.ui.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class SensorController {

    private Looper looper;
    private Handler handler;

    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * Reads callback at each event, so setCallback can be called after construction and takes
     * effect from the next reading. Events that arrive with no callback set are dropped.
     */
    private SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float angle = event.values[0];
            if (callback != null) {
                callback.onSensorChanged(event);
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Log.d("\u60ac\u505c\uff1aonAccuracyChanged", "sensor=" + sensor + ", accuracy=" + accuracy);
        }
    };

    private SensorCallback callback;

    /**
     * looper must be assigned before registerSensor runs, because the handler is built from it.
     */
    public SensorController(Context context, Looper looper) {
        this.context = context;
        this.looper = looper;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        registerSensor();
    }

    /**
     * If no sensor of that type exists, nothing is registered and sensor stays null, which makes
     * unregister do nothing. Exceptions during lookup or registration are swallowed.
     */
    private void registerSensor() {
        try {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensor = sensorManager.getDefaultSensor(36);
            }
            if (sensor != null) {
                handler = new SensorHandler(looper);
                sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
            }
        } catch (Exception e) {
        }
    }

    public interface SensorCallback {
        void onSensorChanged(SensorEvent sensorEvent);
    }

    public void setCallback(SensorCallback callback) {
        this.callback = callback;
    }

    /**
     * unregisterListener with only the listener removes it from every sensor it was registered
     * for.
     */
    public void unregister() {
        if (sensorManager != null && sensor != null) {
            sensorManager.unregisterListener(listener);
        }
    }

    private class SensorHandler extends Handler {

        public SensorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("\u60ac\u505c\uff1ahandleMessage", "msg=" + msg);
        }
    }
}
