/*
 * Contract for a chart held as a shape: it extends ShapeEditor with a size, an index, the sheet it
 * belongs to, its ChartView and any linked charts and views. It also has image, shown and selected
 * flags, a solid object, and an edit cycle. beginEdit places the chart in a container at a
 * position, size, zoom and scale, and stopEdit ends editing and can convert the chart to an image.
 */
package app.chart;

import android.view.ViewGroup;

import emo.doors.DoorsSheet;

public interface ChartObject extends app.editor.ShapeEditor {

    int getWidth();

    int getHeight();

    int getIndex();

    void setIndex(int index);

    void setISheet(DoorsSheet sheet);

    DoorsSheet getSheet();

    void setSheet(DoorsSheet sheet);

    ChartView getIVChart();

    ChartView getIVChart(DoorsSheet sheet);

    void setIsLinkChart(boolean linkChart);

    ChartView getLinkIVChart();

    void setIVChart(ChartView iVChart);

    void addLinkChart(ChartView iVChart);

    ChartObject getLinkIApplicationChart();

    DoorsSheet getISheet();

    void setIsImage(boolean image);

    Object getSolidObject();

    void setSolidObject(Object obj);

    void beginEdit(ViewGroup container, float x, float y, float width, float height, double zoom, float scale);

    boolean isResizingByWindow(DoorsSheet sheet);

    void stopEdit(ViewGroup container, boolean convertToImage);

    void setSelected(boolean selected);

    boolean isEditing();

    void setEditing(boolean editing);

    void setIsShow(boolean show);
}
