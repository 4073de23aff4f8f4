package com.vivo.penengine.entity;

import android.graphics.Path;

import java.util.List;

/**
 * Stand-in for the phone maker's pen engine recognised shape: its kind (0: none), the engine's data for it, its path and the points
 * it was drawn with.
 */
public class ShapeDataInternal {

    private final int type;
    private final float[] data;
    private final Path shapePath;
    private final List<TouchPointInternal> originPoints;

    public ShapeDataInternal(int type, float[] data, Path shapePath, List<TouchPointInternal> originPoints) {
        this.type = type;
        this.data = data;
        this.shapePath = shapePath;
        this.originPoints = originPoints;
    }

    public int getType() {
        return type;
    }

    public float[] getData() {
        return data;
    }

    public Path getShapePath() {
        return shapePath;
    }

    public List<TouchPointInternal> getOriginPoints() {
        return originPoints;
    }
}
