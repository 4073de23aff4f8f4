package com.syrotro;

import static org.junit.Assert.assertEquals;

import com.syrotro.vivo.office.R;

import app.editor.ShapeObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import emo.chart.model.ApplicationChart;
import emo.main.MainApp;
import emo.pg.view.PresentationView;

/**
 * The chart tab of the slide frame's option panel (Chart.pptx, its column chart tapped in edit
 * mode): the background colour row's green item colours the chart's background, and, with the
 * title shown from the chart elements page, its place row puts the title over the plot.
 * Another document is opened first in the process: the chart actions reach the chart through the
 * active book, which must be the document opened last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class FrameChartOptionsTest {

    @Test
    public void aChartTakesTheChartTabsBackgroundAndTitlePlace() throws Exception {
        FrameRun.open("Plan.docx");
        AppFrameActivityAbstract frame = FrameRun.open("Chart.pptx");
        FrameRun.edit(frame);
        MainApp app = MainApp.getInstance();
        PresentationView pane = (PresentationView) app.getActivePane();
        ShapeObject chart = null;
        for (ShapeObject shape : pane.getPresentation().getSlide(0).getObjects()) {
            chart = shape.getDataByPointer() instanceof ApplicationChart ? shape : chart;
        }
        FrameFormatTest.tappedOn(pane.getSlideView(), chart);
        assertEquals(4, app.getActionValue(577)); // the chart is selected

        FrameFormatTest.tab(frame, R.id.yozo_ui_main_option_id_pg_chart);
        FrameFormatTest.tapped(frame, R.id.yozo_ui_pg_option_id_chart_background_color, R.id.yozo_ui_option_id_chart_bg_color_green);
        assertEquals(frame.getColor(R.color.yozo_ui_color_green), app.getActionValue(191));
        ((ViewControllerBase) frame.getViewController()).showOption(R.id.yozo_ui_pg_option_id_chart_elem);
        FrameRun.settle(1000, () -> frame.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_title_check) != null);
        frame.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_title_check).performClick(); // the title shown
        FrameRun.settle(500, () -> false);
        FrameFormatTest.tapped(frame, R.id.yozo_ui_pg_option_id_chart_elem_title_location_list, R.id.yozo_ui_option_id_chart_title_cover);
        assertEquals(true, app.getActionValue(164));
        assertEquals(1, app.getActionValue(166)); // the title over the plot
    }
}
