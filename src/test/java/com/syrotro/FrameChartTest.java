package com.syrotro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrotro.ui.cmcc.ChartDataSourceDialog;
import com.syrotro.ui.widget.TitleToolbar;
import com.syrotro.vivo.office.R;

import app.editor.ShapeObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import emo.chart.control.ChartCommage;
import emo.chart.control.VChart;
import emo.chart.model.ChartDataUtils;
import emo.chart.model.ChartSeriesData;
import emo.main.MainApp;
import emo.pg.view.PresentationView;
import emo.ss.ctrl.EmbedTable;

/**
 * A chart made in the sheet frame: with the first cell of Budget.xlsx's row of numbers active, the
 * chart subtype page's first column chart (action 44 {type 0, subtype 0}, as
 * ViewControllerBase.ChartSubTypeOption sends it) puts a column chart into the sheet, selected.
 * The chart wizard builds it in the book's auxiliary book first. Then its type (undone and redone),
 * title and series are changed.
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
        // the chart's data is the active cell's region A1:C1: one series, 12, 30 and 42
        assertArrayEquals(new int[]{0}, ChartDataUtils.getSeriesIndices(chart.isheet, chart.chartIndex, false));
        assertArrayEquals(new double[]{12, 30, 42},
                ChartSeriesData.getSeriesValues(chart.isheet, chart.chartIndex, 0, 3), 0);
        // with the chart's default flags (-197: 569), no data table under it
        assertFalse(ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex));

        // the chart type page, opened for the selected chart, sends action 163 {type, subtype}:
        // it becomes a chart of type 2 with the same series
        frame.performAction(163, new int[]{2, 0});
        assertEquals(2, chart.getChartType());
        assertArrayEquals(new int[]{2, 0}, (int[]) MainApp.getInstance().getActionValue(163));
        assertArrayEquals(new double[]{12, 30, 42},
                ChartSeriesData.getSeriesValues(chart.isheet, chart.chartIndex, 0, 3), 0);
        // the title bar's undo brings the column chart back with its series, redo the type 2
        TitleToolbar title = frame.findViewById(R.id.yozo_ui_app_frame_title_toolbar);
        FrameRun.settle(600, () -> false); // the toolbar drops a tap that follows another too fast
        title.getItemView(R.id.yozo_ui_toolbar_button_undo).performClick();
        chart = ChartCommage.getActiveVChart();
        assertEquals(0, chart.getChartType());
        assertArrayEquals(new double[]{12, 30, 42},
                ChartSeriesData.getSeriesValues(chart.isheet, chart.chartIndex, 0, 3), 0);
        FrameRun.settle(600, () -> false);
        title.getItemView(R.id.yozo_ui_toolbar_button_redo).performClick();
        chart = ChartCommage.getActiveVChart();
        assertEquals(2, chart.getChartType());

        // the chart elements page's title check (164), then the title dialog's text (165)
        frame.performAction(164, true);
        frame.performAction(165, "Budget");
        assertEquals(true, MainApp.getInstance().getActionValue(164));
        assertEquals("Budget", MainApp.getInstance().getActionValue(165));

        // the chart options' switch rows and columns (586): A1, B1 and C1 become three series of one value
        frame.performAction(586, null);
        assertArrayEquals(new int[]{0, 1, 2}, ChartDataUtils.getSeriesIndices(chart.isheet, chart.chartIndex, false));
        assertArrayEquals(new double[]{30},
                ChartSeriesData.getSeriesValues(chart.isheet, chart.chartIndex, 1, 1), 0);
    }

    /**
     * A chart inserted on a slide (action 44 {type 0, subtype 0}), then the chart options' data
     * source (587): the chart's data table is put on the slide, linked to the chart and in edit.
     */
    @Test
    public void aSlideChartsDataSourceEditsItsTable() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Slides.pptx");
        FrameRun.edit(frame);
        frame.performAction(44, new int[]{0, 0});
        PresentationView pane = (PresentationView) MainApp.getInstance().getActivePane();
        ShapeObject chart = pane.getMediator().getSelectedObjects()[0];

        frame.performAction(587, null);

        ShapeObject edited = pane.getMediator().getView().getEditObject();
        EmbedTable table = (EmbedTable) edited.getDataByPointer();
        assertEquals(chart.getObjectID(), table.getTableChart());
        assertTrue(table.isEditing());
    }

    /** The chart data source dialog's ok button tells the listener registered on it that editing ended. */
    @Test
    public void theDataSourceDialogsOkTellsItsListener() throws Exception {
        FrameRun.open("Budget.xlsx");
        ChartDataSourceDialog dialog = new ChartDataSourceDialog();
        boolean[] told = {false};
        dialog.setOnTitleBackListener(pending -> told[0] = true);
        dialog.show();
        dialog.findViewById(com.syrotro.office.base.R.id.btn).performClick();
        assertTrue(told[0]);
        assertFalse(dialog.isShowing());
    }

    /**
     * A chart's title and its value axis title, set in the frame, saved as .xlsx: the title is one
     * paragraph (its stored paragraph mark is no second, empty one), and the value axis title, which
     * the frame stands upright (-255 90), comes back so, as it does from .xls.
     */
    @Test
    public void aChartTitleIsWrittenAsOneParagraphAndTheValueAxisTitleComesBackTurned() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        FrameRun.edit(frame);
        frame.performAction(44, new int[]{0, 0});
        frame.performAction(164, true);
        frame.performAction(165, "Budget");
        frame.performAction(188, true);
        frame.performAction(189, "Units");
        java.io.File xlsx = new java.io.File(java.nio.file.Files.createTempDirectory("chart").toFile(), "Chart.xlsx");
        app.convert.FileDataWriter writer = emo.fc.ConverterFactory.createHandler(0, xlsx.getPath());
        writer.open();
        assertTrue(writer.writeTo(MainApp.getInstance().getActiveTable().getActiveSheet().getBook(), xlsx, xlsx.getAbsolutePath()));
        writer.dispose();
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(xlsx)) {
            String part = new String(zip.getInputStream(zip.getEntry("xl/charts/chart1.xml")).readAllBytes(), "UTF-8");
            assertTrue(part, part.contains("<a:t>Budget</a:t></a:r></a:p></c:rich>"));
        }
        FrameRun.open(xlsx);
        for (ShapeObject shape : MainApp.getInstance().getActiveTable().getActiveSheet().getShapeModel().getAllObjects(false)) {
            if (shape.isChartType()) {
                VChart chart = ((emo.chart.model.ApplicationChart) shape.getDataByPointer()).getVChart();
                assertEquals(90, emo.commonkit.ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, 2, 26, -255));
                return;
            }
        }
        throw new AssertionError("no chart");
    }

}
