/*
 * Builds a single linked-chart shape from the items in a Vector.
 */
package app.chart;

import app.editor.ShapeObject;

import java.util.Vector;

public interface LinkChartFactory {
    ShapeObject createLinkChart(Vector vector);
}
