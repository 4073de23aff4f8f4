package emo.wp.model;

import com.android.java.awt.Graphics;

/**
 * The second kind of chart draw that VChartArea draws over another of its kind: the first of two
 * such groups is drawn with drawOverlap (last argument false). No draw of the tree implements it
 * yet, so VChartArea takes its ordinary path.
 */
public interface ContentModel {

    void drawOverlap(Graphics g, boolean sheetBounds, int baseScale, float zoom, float z, boolean flag);
}
