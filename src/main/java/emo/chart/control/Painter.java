package emo.chart.control;

import com.android.java.awt.Graphics;

/**
 * A chart draw whose group can be drawn over another group of the same kind: VChartArea draws the
 * first of two such groups with paintOverlap (last argument false) instead of drawLabels. No draw
 * of the tree implements it yet, so VChartArea takes its ordinary path.
 */
public interface Painter {

    void paintOverlap(Graphics g, boolean sheetBounds, int baseScale, float zoom, float z, boolean flag);
}
