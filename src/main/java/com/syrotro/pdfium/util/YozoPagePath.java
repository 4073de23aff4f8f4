package com.syrotro.pdfium.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The segments of one path of a signature annotation's appearance.
 */
public class YozoPagePath {
    private List<YozoPathPoint> segments = new ArrayList<>();

    public List<YozoPathPoint> getSegments() {
        return segments;
    }
}
