package com.vivo.penengine.impl;

import android.graphics.Path;

import java.util.List;

/**
 * Stand-in for the phone maker's pen engine SDK recognised shape: its kind (0: none), the engine's data for it, its path and the
 * points it was drawn with.
 */
public class RecognizeShapeData {

    private final int type;
    private final float[] data;
    private final Path path;
    private final List<TouchPointData> originPoints;

    public RecognizeShapeData(int type, float[] data, Path path, List<TouchPointData> originPoints) {
        this.type = type;
        this.data = data;
        this.path = path;
        this.originPoints = originPoints;
    }

    public int getType() {
        return type;
    }

    public float[] getData() {
        return data;
    }

    public Path getPath() {
        return path;
    }

    public List<TouchPointData> getOriginPoints() {
        return originPoints;
    }
}
