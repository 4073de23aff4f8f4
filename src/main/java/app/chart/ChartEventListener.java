/*
 * Callback interface whose one method receives the affected workbook.
 */
package app.chart;

import emo.doors.DoorsWorkbook;

public interface ChartEventListener {

    void handleEvent(DoorsWorkbook wkb);
}
