/*
 * Contract for a rendered chart: its type and subtype, view size and width and height scales, and
 * Y values by series index. It also gives the selected item and title editing, the editor
 * controller and shape model it works with, and the ChartObject and sheet it belongs to.
 */
package app.chart;

import app.editor.EditorController;
import app.editor.ObjectManager;

import emo.doors.DoorsSheet;

public interface ChartView {

    int getSelectItem();

    void stopEdit();

    void setSelectedItem(int item);

    boolean isTitleEdit();

    void setIsLinkChart(boolean linkChart);

    int getChartSubType();

    int getChartType();

    int getViewWidth();

    int getViewHeight();

    double[] getYValues(int series);

    void setPMediator(EditorController editorController);

    EditorController getChartMediator();

    ObjectManager getChartShapeModel();

    void setHeightScale(float scale);

    void setWidthScale(float scale);

    int getDataIndex();

    void showChartAreaSource();

    void setStates(boolean state);

    int getMaxPointNum();

    int[] getSeriesArray();

    ChartObject getIApplicationChart();

    void setChartIndex(DoorsSheet sheet, int index);

    int getChartIndex();

    int getLastSeriesIndex();

    boolean isSingleSeries(int[] array, int start, int end);

    DoorsSheet getISheet();

}
