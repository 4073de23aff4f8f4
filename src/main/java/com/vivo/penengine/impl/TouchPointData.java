/*
 * Mutable holder for one touch sample: position, pressure, time and whether it is a history
 * sample, plus tilt and orientation, which only setters fill. VivoAlgorithmManagerImpl copies
 * these fields to and from the engine's TouchPointInternal.
 */
package com.vivo.penengine.impl;

public class TouchPointData {
    private float orientation;
    private float pressure;
    private float tilt;
    private long time;
    private float x;
    private float y;
    private boolean isHistory;

    /**
     * Leaves pressure, time, tilt and orientation at 0 and isHistory false.
     */
    public TouchPointData(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Tilt and orientation are not parameters here and stay 0 until their setters are called.
     */
    public TouchPointData(float x, float y, float pressure, long time, boolean isHistory) {
        this.pressure = pressure;
        this.time = time;
        this.x = x;
        this.y = y;
        this.isHistory = isHistory;
    }

    public float getOrientation() {
        return this.orientation;
    }

    public float getPressure() {
        return this.pressure;
    }

    public float getTilt() {
        return this.tilt;
    }

    public long getTime() {
        return this.time;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public boolean isHistory() {
        return this.isHistory;
    }

    public void setHistory(boolean history) {
        this.isHistory = history;
    }

    public void setOrientation(float orientation) {
        this.orientation = orientation;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "TouchPoint{orientation=" + this.orientation + ", pressure=" + this.pressure + ", tilt=" + this.tilt + ", time=" + this.time + ", x=" + this.x + ", y=" + this.y + ", isHistory=" + this.isHistory + '}';
    }
}
