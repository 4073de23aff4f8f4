package com.syrotro;

import static org.junit.Assert.assertEquals;

import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import emo.chart.control.ChartCommage;
import emo.chart.control.VChart;
import emo.main.MainApp;

/**
 * A chart made in the sheet frame: with the first cell of Budget.xlsx's row of numbers active, the
 * chart subtype page's first column chart (action 44 {type 0, subtype 0}, as
 * ViewControllerBase.ChartSubTypeOption sends it) puts a column chart into the sheet, selected.
 * The chart wizard builds it in the book's auxiliary book first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class FrameChartTest {

    @Test
    public void columnChartGoesIntoTheSheet() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);

        frame.performAction(44, new int[]{0, 0});

        VChart chart = ChartCommage.getActiveVChart();
        assertEquals(0, chart.getChartType()); // column
        assertEquals(MainApp.getInstance().getActiveTable().getActiveSheet().getAuxSheet(), chart.isheet);
        assertEquals(4, MainApp.getInstance().getActionValue(577)); // the new chart is selected
    }
}
