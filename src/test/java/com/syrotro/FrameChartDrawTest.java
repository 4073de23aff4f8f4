package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import emo.commonkit.font.GraphicsContext;
import androidx.test.core.app.ApplicationProvider;
import com.syrotro.vivo.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.editor.ShapeObject;
import emo.chart.control.ChartCommage;
import emo.chart.control.VChart;
import emo.chart.model.ApplicationChart;
import app.convert.FileDataWriter;
import emo.fc.ConverterFactory;
import emo.ss.ctrl.SheetView;
import emo.main.MainApp;
import emo.pg.view.OutlineItemStyle;
import emo.pg.view.PresentationView;
import emo.pg.view.SlideEditView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * A chart made in the sheet frame (Budget.xlsx, A1:C1) drawn through the drawing layer onto a
 * Bitmap, as a column chart (laid out with its value labels), as a bar chart (the axes turned) and
 * again after the frame turns it into a chart of each other type whose renderer differs (line, 3D,
 * pie, area, doughnut, radar, bubble); and a chart read from a slide document drawn the same way; a slide
 * table's filled cell drawn by the slide view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = emo.main.OfficeBaseApplication.class) // the app's own Application may be created once a JVM (AidlFileSystem)
public class FrameChartDrawTest {

    @Test
    public void chartIsDrawnWithItsSeries() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        ViewControllerBase controller = (ViewControllerBase) frame.getViewController();
        controller.performToolbarItemClicked(R.id.yozo_ui_toolbar_button_edit);
        frame.performAction(44, new int[]{0, 0});
        VChart chart = ChartCommage.getActiveVChart();

        Bitmap column = draw(chart);
        assertTrue("no columns drawn", colouredPixels(column) > 0);
        // the value axis's labels (0 to 45) stand left of the plot, which takes the rest of the width:
        // the first column stands in the left half
        assertTrue("no value labels drawn", darkPixels(column, 0, 40, 20, 230) > 0);
        assertTrue("no column in the left half", colouredPixels(column, 0, 200) > 0);
        // the columns stand between the category marks, the first one clear of the value axis
        assertEquals("a column on the value axis", 0, colouredPixels(column, 0, 50));

        // a bar chart (type 1) turns the axes: the category axis goes to the left, the bars reach right
        frame.performAction(163, new int[]{1, 0});
        assertTrue("no bar in the left half", colouredPixels(draw(chart), 0, 200) > 0);

        frame.performAction(163, new int[]{2, 0});
        int line = colouredPixels(draw(chart));
        assertTrue("no line drawn", line > 0);

        // type 10 (what the type page's tenth group sends) is drawn by the 3D element renderer
        frame.performAction(163, new int[]{10, 0});
        Bitmap columns3d = draw(chart);
        assertTrue("no 3D chart drawn", colouredPixels(columns3d) > 0);
        // 12 and 30 stand lower than 42: the columns of the left half end lower than those of the right
        assertTrue("3D columns of one height", topOfColour(columns3d, 0, 200) > topOfColour(columns3d, 200, 400) + 10);

        // the type page's other groups, each drawn by a renderer of its own: pie, area, doughnut,
        // radar and bubble (the bubbles take their values from the same one-row range)
        String[] names = {"pie", "area", "doughnut", "radar", "bubble"};
        int[] types = {3, 5, 6, 7, 8};
        for (int i = 0; i < types.length; i++) {
            frame.performAction(163, new int[]{types[i], 0});
            assertEquals(types[i], chart.getChartType());
            assertTrue("no " + names[i] + " chart drawn", colouredPixels(draw(chart)) > 0);
        }
    }

    /**
     * Chart.pptx (a slide with a column chart of the cached values 12, 30 and 42) opened in the slide
     * frame: the chart read from the file is drawn with its three columns.
     */
    @Test
    public void chartOfASlideIsDrawn() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Chart.pptx");
        // after the open the slide sorter paints the slide's thumbnail, chart and all, on its loader
        // thread (OutlineSorterView.LoadThread); a paint of the chart at the same time draws nothing
        FrameRun.settle(5000, () -> paintedThumbnails(frame.getWindow().getDecorView()) > 0);
        PresentationView slides = (PresentationView) MainApp.getInstance().getActivePane();
        VChart chart = null;
        for (ShapeObject shape : slides.getPresentation().getSlide(0).getObjects()) {
            if (shape.getDataByPointer() instanceof ApplicationChart) {
                chart = ((ApplicationChart) shape.getDataByPointer()).getVChart();
            }
        }
        assertNotNull("no chart read from the slide", chart);
        Bitmap columns = draw(chart);
        assertTrue("no columns drawn", colouredPixels(columns) > 0);
        assertTrue("columns of one height", topOfColour(columns, 0, 200) > topOfColour(columns, 200, 400) + 10);
    }

    /**
     * A slide's table whose cell B2 has a red solid fill (Shapes.pptx's 2 x 2 table, the fill put into B2's tcPr)
     * opened in the slide frame: the slide view draws B2 in red, A2 beside it unfilled.
     */
    @Test
    public void filledCellOfASlidesTableIsDrawn() throws Exception {
        File source = edited("/emo/fc/f/animation/Shapes.pptx", "Table.pptx", part -> part.replace(
                "<a:t>B2</a:t></a:r></a:p></a:txBody><a:tcPr/>", "<a:t>B2</a:t></a:r></a:p></a:txBody>"
                + "<a:tcPr><a:solidFill><a:srgbClr val=\"FF0000\"/></a:solidFill></a:tcPr>"));
        FrameRun.open(source);
        PresentationView slides = (PresentationView) MainApp.getInstance().getActivePane();
        SlideEditView view = slides.getSlideView();
        ShapeObject table = slides.getPresentation().getSlide(0).getObjects()[2];
        assertTrue(table.isPGFreeTable());
        // the middles of the right halves of the second row's cells (clear of their texts at the cells' left)
        float[] b2 = FrameRun.onScreen(view, table.getX() + table.getWidth() * 7 / 8, table.getY() + table.getHeight() * 3 / 4);
        float[] a2 = FrameRun.onScreen(view, table.getX() + table.getWidth() * 3 / 8, table.getY() + table.getHeight() * 3 / 4);
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        assertEquals(0xffff0000, drawn.getPixel((int) b2[0], (int) b2[1]));
        assertEquals(0xffffffff, drawn.getPixel((int) a2[0], (int) a2[1]));
    }

    /** The slide thumbnails in view painted by the sorter's loader thread, or -1 while one is still to be painted. */
    private static int paintedThumbnails(View view) {
        if (view instanceof OutlineItemStyle) {
            OutlineItemStyle item = (OutlineItemStyle) view;
            return !item.isVisibleInOutline() ? 0 : item.isImageMissing() || item.isLoading() || item.isForceReload() ? -1 : 1;
        }
        int painted = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            int n = paintedThumbnails(((ViewGroup) view).getChildAt(i));
            if (n < 0) {
                return -1;
            }
            painted += n;
        }
        return painted;
    }

    /** The resource's package with each part passed through edit, as a file of that name in a new folder. */
    private File edited(String resource, String name, java.util.function.UnaryOperator<String> edit) throws Exception {
        File source = new File(Files.createTempDirectory("edited").toFile(), name);
        try (ZipFile in = new ZipFile(new File(getClass().getResource(resource).toURI()));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(source))) {
            for (ZipEntry entry : java.util.Collections.list(in.entries())) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(edit.apply(new String(in.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return source;
    }

    private static Bitmap draw(VChart chart) {
        Bitmap bitmap = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        chart.getApplicatinChart().paint(GraphicsContext.createGraphics(ApplicationProvider.getApplicationContext(), bitmap), 0, 0, 400, 240, 0, 0, 1, 1, false, 0, false);
        return bitmap;
    }

    /** The highest row with a pixel of a clear colour between x0 and x1 (the height when none). */
    private static int topOfColour(Bitmap bitmap, int x0, int x1) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = x0; x < x1; x++) {
                int p = bitmap.getPixel(x, y);
                int max = Math.max(Color.red(p), Math.max(Color.green(p), Color.blue(p)));
                int min = Math.min(Color.red(p), Math.min(Color.green(p), Color.blue(p)));
                if (max - min > 60) {
                    return y;
                }
            }
        }
        return bitmap.getHeight();
    }

    /** Dark pixels (text) in the box x0..x1, y0..y1 of the bitmap. */
    private static int darkPixels(Bitmap bitmap, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                int p = bitmap.getPixel(x, y);
                if (Math.max(Color.red(p), Math.max(Color.green(p), Color.blue(p))) < 128) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Pixels of a clear colour (not white, grey or black): the series' fill or line. */
    private static int colouredPixels(Bitmap bitmap) {
        return colouredPixels(bitmap, 0, bitmap.getWidth());
    }

    /** Pixels of a clear colour between x0 and x1. */
    private static int colouredPixels(Bitmap bitmap, int x0, int x1) {
        int n = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                int max = Math.max(Color.red(p), Math.max(Color.green(p), Color.blue(p)));
                int min = Math.min(Color.red(p), Math.min(Color.green(p), Color.blue(p)));
                if (max - min > 60) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Parts.xlsx's chart made a line chart, opened in the frame, saved as .xls and opened again (the
     * .xls reader gives the series an explicit solid line, -154 = 1): its line is drawn unbroken, as before.
     */
    @Test
    public void lineChartSavedAsXlsIsDrawnSolid() throws Exception {
        File source = edited("/emo/fc/oox/xlsx/Parts.xlsx", "Line.xlsx", part -> part.replace(
                "<c:barChart><c:barDir val=\"col\"/><c:grouping val=\"clustered\"/>", "<c:lineChart><c:grouping val=\"standard\"/>")
                .replace("</c:barChart>", "</c:lineChart>"));
        FrameRun.open(source);
        int before = longestRun(draw(sheetChart()));
        assertTrue("no line drawn", before > 100);

        File xls = new File(source.getParentFile(), "Line.xls");
        FileDataWriter writer = ConverterFactory.createHandler(0, xls.getPath());
        writer.open();
        assertTrue(writer.writeTo(((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet().getBook(), xls, xls.getAbsolutePath()));
        writer.dispose();
        FrameRun.open(xls);
        assertTrue("the line is broken", longestRun(draw(sheetChart())) > before * 3 / 4);
    }

    /** The chart of the active sheet. */
    private static VChart sheetChart() {
        for (ShapeObject shape : ((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet().getShapeModel().getAllObjects(false)) {
            if (shape.isChartType()) {
                return ((ApplicationChart) shape.getDataByPointer()).getVChart();
            }
        }
        throw new AssertionError("no chart on the sheet");
    }

    /** The most columns side by side that each hold a pixel of a clear colour (a solid line's width across). */
    private static int longestRun(Bitmap bitmap) {
        int longest = 0;
        for (int x = 0, run = 0; x < bitmap.getWidth(); x++) {
            run = colouredPixels(bitmap, x, x + 1) > 0 ? run + 1 : 0;
            longest = Math.max(longest, run);
        }
        return longest;
    }

    /**
     * A combination chart (Parts.xlsx's columns of A1:A2, 3 and 4, with a line group of A2:A3, 4 and 7, on the secondary axis
     * pair) saved as .xls and opened again: the columns are drawn on the left value axis (0 to 4.5) and the line on the right
     * one (0 to 8), so the column of 4 and the line's 7 stand in the upper third of the right half and nothing in the left
     * half reaches the top (the line drawn on the columns' axes left the plot there, the columns drawn on the line's stood low).
     */
    @Test
    public void combinationChartSavedAsXlsDrawsEachGroupOnItsAxes() throws Exception {
        File source = new File(Files.createTempDirectory("combo").toFile(), "Combo.xlsx");
        try (ZipFile in = new ZipFile(new File(getClass().getResource("/emo/fc/oox/xlsx/Parts.xlsx").toURI()));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(source))) {
            for (ZipEntry entry : java.util.Collections.list(in.entries())) {
                String xml = new String(in.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write((!entry.getName().endsWith("chart1.xml") ? xml : xml.replace("</c:barChart>", "</c:barChart><c:lineChart>"
                        + "<c:grouping val=\"standard\"/>" + xml.substring(xml.indexOf("<c:ser>"), xml.indexOf("<c:axId")).replace("val=\"0\"", "val=\"1\"")
                        .replace("$A$1:$A$2", "$A$2:$A$3") + "<c:axId val=\"3\"/><c:axId val=\"4\"/></c:lineChart>").replace("</c:plotArea>",
                        "<c:catAx><c:axId val=\"3\"/><c:delete val=\"1\"/><c:crossAx val=\"4\"/></c:catAx><c:valAx><c:axId val=\"4\"/>"
                        + "<c:crossAx val=\"3\"/><c:crosses val=\"max\"/></c:valAx></c:plotArea>")).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        FrameRun.open(source);
        File xls = new File(source.getParentFile(), "Combo.xls");
        FileDataWriter writer = ConverterFactory.createHandler(0, xls.getPath());
        writer.open();
        assertTrue(writer.writeTo(((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet().getBook(), xls, xls.getAbsolutePath()));
        writer.dispose();
        FrameRun.open(xls);
        Bitmap drawn = draw(sheetChart());
        assertTrue("the column of 4 and the line's 7 stand low", topOfColour(drawn, 200, 400) < 80);
        assertTrue("the line leaves the plot", topOfColour(drawn, 0, 200) > 50);
    }

    /**
     * That combination chart saved as .xls again with its secondary category axis crossed at the maximum (fMaxCross, as a
     * secondary pair is written) and opened: the line's value axis (0 to 8) stands at the plot's right edge with its labels
     * outside (they stood left of a line through the last category, over the column of 4).
     */
    @Test
    public void secondaryValueAxisStandsAtThePlotsRight() throws Exception {
        combinationChartSavedAsXlsDrawsEachGroupOnItsAxes();
        File xls = File.createTempFile("combo", ".xls");
        FileDataWriter writer = ConverterFactory.createHandler(0, xls.getPath());
        writer.open();
        assertTrue(writer.writeTo(((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet().getBook(), xls, xls.getAbsolutePath()));
        writer.dispose();
        byte[] bytes = Files.readAllBytes(xls.toPath());
        int at = bytes.length - 12;
        while (bytes[at] != 0x20 || bytes[at + 1] != 0x10 || bytes[at + 2] != 8 || bytes[at + 3] != 0) {
            at--; // the last CATSERRANGE, the secondary category axis's
        }
        bytes[at + 10] |= 2;
        Files.write(xls.toPath(), bytes);
        FrameRun.open(xls);
        Bitmap drawn = draw(sheetChart());
        assertTrue("no labels right of the plot", darkPixels(drawn, 362, 8, 400, 195) > 0);
        assertEquals("labels inside the plot", 0, darkPixels(drawn, 200, 8, 350, 195));
        assertEquals("the axis laid out at the left", 2, sheetChart().getChartArea().getYAxes(1).getAdjustedRealPlacement());
    }

    /**
     * Parts.xlsx's chart saved as .xls (its plot's AREAFORMAT asks for a solid c0c0c0) and opened again: the plot's fill
     * entry (chart area slot 19, as the view and the .xls writer read it) holds c0c0c0 and the kind 2 the reader set after
     * it (that kind went into a chart area entry of the same index, and slot 19 then named fill entry 10, ebf1de).
     */
    public void plotFillOfAChartSavedAsXlsKeepsItsColour() throws Exception {
        File xls = new File(Files.createTempDirectory("plot").toFile(), "Plot.xls");
        FrameRun.open(new File(getClass().getResource("/emo/fc/oox/xlsx/Parts.xlsx").toURI()));
        FileDataWriter writer = ConverterFactory.createHandler(0, xls.getPath());
        writer.open();
        assertTrue(writer.writeTo(((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet().getBook(), xls, xls.getAbsolutePath()));
        writer.dispose();
        FrameRun.open(xls);
        VChart chart = sheetChart();
        int fill = emo.commonkit.ChartAttrUtil.getPlotFillIndex(chart.isheet, chart.chartIndex);
        assertEquals(0xffc0c0c0, emo.commonkit.ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435479, fill, -229));
        assertEquals(2, emo.commonkit.ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435479, fill, -210));
    }

    /**
     * That combination chart opened from its .xlsx (the secondary category axis deleted, the line's value axis crossing it at
     * the maximum): the line's value axis is laid out at the right and the line's points stand in their categories' middles,
     * nothing left of the first column (the deleted axis was not read: the axis stood at the left, the points at the plot's edges).
     */
    @Test
    public void xlsxCombinationChartsLineStandsOnItsAxesAtTheRight() throws Exception {
        combinationChartSavedAsXlsDrawsEachGroupOnItsAxes();
        FrameRun.open(new File(new File(android.os.Environment.getExternalStorageDirectory(), "Documents"), "Combo.xlsx"));
        assertEquals("a point at the plot's left edge", 240, topOfColour(draw(sheetChart()), 0, 80));
        assertEquals("the axis laid out at the left", 2, sheetChart().getChartArea().getYAxes(1).getAdjustedRealPlacement());
    }

    /**
     * Parts.xlsx's chart saved as .xls and opened again is drawn with the file's fills: the chart area (FRAME frt 0: no
     * shadow, automatic fill) white, not grey, and the plot in its solid c0c0c0.
     */
    @Test
    public void chartSavedAsXlsIsDrawnWithItsFills() throws Exception {
        plotFillOfAChartSavedAsXlsKeepsItsColour();
        Bitmap drawn = draw(sheetChart());
        assertEquals("the chart area drawn grey (a shadow)", 0xffffffff, drawn.getPixel(8, 8));
        assertEquals("the plot not drawn c0c0c0", 0xffc0c0c0, drawn.getPixel(200, 40));
    }

    /**
     * An Excel 5 workbook (a "Book" stream: a worksheet, then a chart sheet whose column chart has one series of the value 3
     * and a chart area FRAME with a solid ffff99 AREAFORMAT) opened in the frame: the chart reader's fills are drawn, the
     * chart area in ffff99 and the column in the series' palette colour (entry 10, red), not left unfilled and automatic.
     * The chart sheet comes second and its chart is drawn by its view (excel5ChartSheetShownFirstIsDrawn shows it first).
     */
    @Test
    public void excel5ChartIsDrawnWithItsReadersFills() throws Exception {
        VChart chart = excel5Chart(false, b -> { });
        Bitmap drawn = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
        chart.setBounds(0, 0, 400, 240);
        chart.paintChart(GraphicsContext.createGraphics(ApplicationProvider.getApplicationContext(), drawn), false, 0);
        assertEquals("the chart area unfilled", 0xffffff99, drawn.getPixel(8, 8));
        assertEquals("the column not in its palette colour", 0xffff0000, drawn.getPixel(40, 200));
    }

    /** That Excel 5 workbook (group's records put into its chart group; the chart on the worksheet when embedded) opened in the frame: its chart. */
    private static VChart excel5Chart(boolean embedded, java.util.function.Consumer<java.nio.ByteBuffer> group) throws Exception {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(4096).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0x809).putShort((short) 8).putShort((short) 0x500).putShort((short) 5).putInt(0); // globals: BOF, WINDOW1, FONT, XF
        b.putShort((short) 0x3D).putShort((short) 18).putLong(0).putShort((short) 0x38).putInt(0).putShort((short) 1).putShort((short) 600);
        b.putShort((short) 0x31).putShort((short) 21).putLong(0x01900008000000C8L).putInt(0).putInt(0x05000000).put("Arial".getBytes());
        b.putShort((short) 0xE0).putShort((short) 16).put(new byte[16]);
        b.putShort((short) 0x85).putShort((short) 12).putInt(b.position() + 32).putShort((short) 0).put((byte) 5).put("Sheet".getBytes());
        b.putShort((short) 0x85).putShort((short) 12).putInt(b.position() + 32).putShort((short) (embedded ? 0x600 : 0x200)).put((byte) 5).put("Chart".getBytes());
        b.putShort((short) 10).putShort((short) 0).putShort((short) 0x809).putShort((short) 8).putShort((short) 0x500).putShort((short) 0x10).putInt(0);
        if (embedded) { // the chart on the worksheet: OBJ (a chart, B2:G13), the chart's records, the worksheet's EOF
            b.putShort((short) 0x5D).putShort((short) 58).putInt(1).putShort((short) 5).putShort((short) 1).putShort((short) 0).putLong(0x100000001L).putLong(0xC00000006L).put(new byte[32]);
        } else {
            b.putShort((short) 10).putShort((short) 0);
        }
        b.putShort((short) 0x809).putShort((short) 8).putShort((short) 0x500).putShort((short) 0x20).putInt(0); // the chart sheet: BOF, UNITS, CHART
        b.putShort((short) 0x1001).putShort((short) 2).putShort((short) 0).putShort((short) 0x1002).putShort((short) 16).put(new byte[16]);
        b.putShort((short) 0x1003).putShort((short) 8).putLong(0).putShort((short) 0x1034).putShort((short) 0); // SERIES, END
        b.putShort((short) 0x1014).putShort((short) 0); // CHARTFORMAT (columns), the group's records, END
        group.accept(b);
        b.putShort((short) 0x1034).putShort((short) 0);
        b.putShort((short) 0x1032).putShort((short) 4).putInt(0).putShort((short) 0x100A).putShort((short) 16).putInt(0x99FFFF).putInt(0) // FRAME, AREAFORMAT
                .putShort((short) 1).putInt(0).putShort((short) 0).putShort((short) 0x1034).putShort((short) 0).putShort((short) 0x1034).putShort((short) 0);
        b.putShort((short) 0).putShort((short) 8).putShort((short) 0).putShort((short) 2).putInt(1); // the data: rows 0..1 (category, value)
        b.putShort((short) 0x203).putShort((short) 14).putInt(1).putShort((short) 0).putDouble(3).putShort((short) 10).putShort((short) 0);
        if (embedded) {
            b.putShort((short) 0x23E).putShort((short) 10).put(new byte[10]).putShort((short) 10).putShort((short) 0); // WINDOW2, EOF
        }
        emo.fc.document.CompoundDocumentWriter builder = new emo.fc.document.CompoundDocumentWriter();
        emo.fc.document.WriterContext root = builder.createEntry("Root Entry", 5, null, -1, 0);
        root.addChild(builder.createEntry("Book", 2, new emo.commonobj.RandomFile(b.array(), "r", 0), -1, 0));
        assertTrue(builder.save(root, null, false, true));
        File xls = new File(Files.createTempDirectory("excel5").toFile(), "Chart5.xls");
        Files.write(xls.toPath(), builder.getBytes());
        FrameRun.open(xls);
        emo.interfaces.ss.SpreadsheetBook book = ((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet().getBook();
        return embedded ? sheetChart() : ((ApplicationChart) book.getIApplicationChart(((emo.interfaces.ss.Worksheet) book.getSheetVector().elementAt(1)).getID())).getVChart();
    }

    /** An Excel 5 column chart whose BAR record keeps a spacing of 40 between its columns (overlap -40) opens with it. */
    @Test
    public void excel5BarsSpacingComesBack() throws Exception {
        VChart chart = excel5Chart(false, b -> b.putShort((short) 0x1017).putShort((short) 6).putShort((short) 40).putShort((short) 150).putShort((short) 0));
        assertEquals(-40, emo.commonkit.ChartAttrUtil.readIntAttrWithRow(chart.isheet, chart.chartIndex, 196608, 58, -132));
    }

    /** An Excel 5 chart whose LINE group has a CHART3D opens as a 3-D line (2,6), not as a line with markers (2,3). */
    @Test
    public void excel5ThreeDLineChartOpensAsAThreeDLine() throws Exception {
        VChart chart = excel5Chart(false, b -> b.putShort((short) 0x1018).putShort((short) 2).putShort((short) 0)
                .putShort((short) 0x103A).putShort((short) 14).put(new byte[14])); // LINE, CHART3D
        assertEquals(0x20006, emo.commonkit.ChartAttrUtil.readIntSimple(chart.isheet, chart.chartIndex, 196608, 16209));
        assertEquals(0x20006, emo.chart.model.ChartDataUtils.findSeriesKindIndex(chart.isheet, chart.chartIndex, 0));
    }

    /**
     * An Excel 5 workbook whose chart (on the worksheet) has a legend FRAME with a red LINEFORMAT and a solid ffff99 AREAFORMAT,
     * saved as .xls and opened again: the legend's fill (slot 19) and border (slot 27) come back (the fill landed in the border's
     * slot and the border was dropped).
     */
    @Test
    public void excel5LegendsFrameComesBackFromXls() throws Exception {
        VChart chart = excel5Chart(true, b -> b.putShort((short) 0x1015).putShort((short) 20).put(new byte[16]).putInt(3).putShort((short) 0x1033).putShort((short) 0)
                .putShort((short) 0x1032).putShort((short) 4).putInt(0).putShort((short) 0x1007).putShort((short) 10).putInt(0xFF).putInt(0x10000)
                .putShort((short) 0).putShort((short) 0x100A).putShort((short) 16).putInt(0x99FFFF).putInt(0).putShort((short) 1).putInt(0).putShort((short) 0)
                .putShort((short) 0x1034).putShort((short) 0).putShort((short) 0x1034).putShort((short) 0)); // LEGEND, BEGIN, FRAME, LINEFORMAT, AREAFORMAT, END, END
        File xls = new File(Files.createTempDirectory("legend").toFile(), "Legend.xls");
        FileDataWriter writer = ConverterFactory.createHandler(0, xls.getPath());
        writer.open();
        assertTrue(writer.writeTo(chart.isheet.getParent().getBook(), xls, xls.getAbsolutePath()));
        writer.dispose();
        FrameRun.open(xls);
        chart = sheetChart();
        int fill = emo.commonkit.ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 458752, 19);
        int line = emo.commonkit.ChartAttrUtil.readIntAttrStoredFlag(chart.isheet, chart.chartIndex, 458752, 27);
        assertEquals("the legend's fill", 0xffffff99, emo.commonkit.ChartAttrUtil.readIntAttrChecked(chart.isheet, 0x10000017, fill, -229));
        assertEquals("the legend's border", 0xffff0000, emo.commonkit.ChartAttrUtil.readIntAttrChecked(chart.isheet, 0x1000001F, line, -151));
    }

    /**
     * A stock chart (high-low-close, action 44 {9, 0} as Insert Chart sends a type) made in the frame from A1:D3 (rows high, low
     * and close of four days): the wizard builds it in the auxiliary book, with high-low lines on the group's slot 58 and no line
     * for the series (slot 72); copied into the sheet's book, these nested entries are kept and the view reads the group's slot:
     * the high-low lines are drawn dark in the plot, and no series is drawn there as a coloured line.
     */
    @Test
    public void stockChartMadeInTheFrameDrawsItsHighLowLines() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        String[][] days = {{"30", "40", "35", "45"}, {"10", "20", "15", "30"}, {"20", "35", "25", "40"}};
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 4; c++) {
                view.getActiveSheet().getBook().setValueAt(days[r][c], r, c, 0, null, true);
            }
        }
        view.getSelectBorder().selectRange(new emo.doors.BasicRange(0, 0, 2, 3), true);
        frame.performAction(44, new int[]{9, 0});
        VChart chart = ChartCommage.getActiveVChart();
        assertEquals(9, chart.getChartType());
        Bitmap drawn = draw(chart);
        // the high-low lines of the days: a column of 20 dark pixels and more each
        int lines = 0;
        for (int x = 40; x < 270; x++) {
            lines += darkPixels(drawn, x, 30, x + 1, 210) >= 20 ? 1 : 0;
        }
        assertTrue("no high-low lines", lines >= 3);
        assertEquals("the series drawn as lines", 0, colouredPixels(drawn, 0, 280)); // the legend stands right of 280
        // its category axis shows the four days, one label each, as a line chart's does
        assertEquals("[1, 2, 3, 4]", chart.getChartArea().getXAxes(0).valueLabels.toString());
    }

    /**
     * That Excel 5 workbook with its two BOUNDSHEETs swapped, so the chart sheet comes first: it opens in the frame with its
     * chart laid out over the grid and drawn, the chart area in ffff99 and the column red (SheetView.updateSheetChart called
     * itself and overflowed the stack).
     */
    @Test
    public void excel5ChartSheetShownFirstIsDrawn() throws Exception {
        excel5ChartIsDrawnWithItsReadersFills();
        byte[] bytes = Files.readAllBytes(new File(new File(android.os.Environment.getExternalStorageDirectory(), "Documents"), "Chart5.xls").toPath());
        int at = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("Sheet") - 7;
        byte[] first = java.util.Arrays.copyOfRange(bytes, at, at + 12);
        System.arraycopy(bytes, at + 16, bytes, at, 12);
        System.arraycopy(first, 0, bytes, at + 16, 12);
        File xls = new File(Files.createTempDirectory("first").toFile(), "Chart5First.xls");
        Files.write(xls.toPath(), bytes);
        FrameRun.open(xls);
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        VChart chart = view.getSheetChart();
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        int[] pixels = new int[view.getWidth() * view.getHeight()];
        drawn.getPixels(pixels, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
        assertTrue("the chart area not drawn", java.util.Arrays.stream(pixels).filter(p -> p == 0xffffff99).count() > chart.getWidth() * chart.getHeight() / 2);
        assertTrue("the column not drawn", java.util.Arrays.stream(pixels).anyMatch(p -> p == 0xffff0000));
    }

    /**
     * An Excel 5 workbook (globals; a worksheet: OBJ, WINDOW2) whose rectangle (B2:E7) has fill pattern 2 (50% grey) and a
     * dashed line (style 1) opened in the frame: the rectangle is there with dash 3 and pattern 1, as the project's other
     * readers give those codes (ShapeReader's two lookups were empty: reading it threw and the shape was lost).
     */
    @Test
    public void excel5RectangleKeepsItsDashAndPattern() throws Exception {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(512).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0x809).putShort((short) 8).putShort((short) 0x500).putShort((short) 5).putInt(0);
        b.putShort((short) 0x3D).putShort((short) 18).putLong(0).putShort((short) 0x38).putInt(0).putShort((short) 1).putShort((short) 600);
        b.putShort((short) 0x31).putShort((short) 21).putLong(0x01900008000000C8L).putInt(0).putInt(0x05000000).put("Arial".getBytes());
        b.putShort((short) 0xE0).putShort((short) 16).put(new byte[16]);
        b.putShort((short) 0x85).putShort((short) 12).putInt(b.position() + 16).putShort((short) 0).put((byte) 5).put("Sheet".getBytes());
        b.putShort((short) 10).putShort((short) 0).putShort((short) 0x809).putShort((short) 8).putShort((short) 0x500).putShort((short) 0x10).putInt(0);
        b.putShort((short) 0x5D).putShort((short) 44).putInt(1).putShort((short) 2).putShort((short) 1).putShort((short) 0).putLong(0x100000001L)
                .putLong(0x600000004L).putLong(0).putInt(0x20A09).putInt(0x00010108).putShort((short) 0); // OBJ: rectangle; fill, line
        b.putShort((short) 0x23E).putShort((short) 10).put(new byte[10]).putShort((short) 10).putShort((short) 0); // WINDOW2, EOF
        emo.fc.document.CompoundDocumentWriter builder = new emo.fc.document.CompoundDocumentWriter();
        emo.fc.document.WriterContext root = builder.createEntry("Root Entry", 5, null, -1, 0);
        root.addChild(builder.createEntry("Book", 2, new emo.commonobj.RandomFile(b.array(), "r", 0), -1, 0));
        assertTrue(builder.save(root, null, false, true));
        File xls = new File(Files.createTempDirectory("rect5").toFile(), "Rect5.xls");
        Files.write(xls.toPath(), builder.getBytes());
        FrameRun.open(xls);
        ShapeObject[] shapes = ((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet().getShapeModel().getAllObjects(false);
        assertNotNull("the rectangle lost", shapes);
        ShapeObject rect = shapes[0];
        assertEquals(3, emo.graphics.attr.BorderAttrHelper.getStyle(rect.getShareAttLib(), rect.getLineAttRow(), rect.getLineAttLib()));
        assertEquals(1, rect.getShareAttLib().getInt(rect.getFillAttRow(), rect.getFillAttLib(), -219));
    }

    /**
     * Parts.xlsx's chart made a stock chart (c:stockChart with c:hiLowLines) of Data!A1:C4 (columns high, low and close of four
     * days): opened in the frame, its series are drawn as lines and the group's high-low lines stand dark in the plot.
     */
    @Test
    public void xlsxStockChartDrawsItsHighLowLines() throws Exception {
        File source = new File(Files.createTempDirectory("stock").toFile(), "Stock.xlsx");
        try (ZipFile in = new ZipFile(new File(getClass().getResource("/emo/fc/oox/xlsx/Parts.xlsx").toURI()));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(source))) {
            for (ZipEntry entry : java.util.Collections.list(in.entries())) {
                String xml = new String(in.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                StringBuilder part = new StringBuilder();
                for (int i = 0; i < 4 && xml.contains("<sheetData>"); i++) {
                    part.append("<row r=\"" + (i + 1) + "\">");
                    for (int c = 0; c < 3; c++) {
                        part.append("<c r=\"" + "ABC".charAt(c) + (i + 1) + "\"><v>" + new int[][]{{30, 10, 20}, {40, 20, 35}, {35, 15, 25}, {45, 30, 40}}[i][c] + "</v></c>");
                    }
                    part.append("</row>");
                }
                for (int c = 0; c < 3 && xml.contains("<c:barChart>"); c++) {
                    part.append(xml.substring(xml.indexOf("<c:ser>"), xml.indexOf("<c:axId")).replace("$A$1:$A$2", "$" + "ABC".charAt(c) + "$1:$" + "ABC".charAt(c) + "$4"));
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write((xml.contains("<sheetData>") ? xml.replaceAll("<sheetData>.*</sheetData>", "<sheetData>" + part + "</sheetData>")
                        : xml.contains("<c:barChart>") ? xml.substring(0, xml.indexOf("<c:barChart>")) + "<c:stockChart>" + part + "<c:hiLowLines/>"
                        + xml.substring(xml.indexOf("<c:axId"), xml.indexOf("</c:barChart>")) + "</c:stockChart>" + xml.substring(xml.indexOf("</c:barChart>") + 13)
                        : xml).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        FrameRun.open(source);
        Bitmap drawn = draw(sheetChart());
        int lines = 0;
        for (int x = 40; x < 270; x++) {
            lines += darkPixels(drawn, x, 30, x + 1, 210) >= 20 ? 1 : 0;
        }
        assertTrue("no high-low lines", lines >= 3);
        assertTrue("no series drawn", colouredPixels(drawn) > 0);
    }

    /**
     * Parts.xlsx's chart on the sheet (its chart area automatic: no fill entry) drawn over blue: the chart area is painted
     * white (it was left unfilled, the cells showing through). The same chart whose area the file gives no fill
     * (c:spPr a:noFill, as slides' charts are written) stays clear.
     */
    @Test
    public void automaticChartAreaOfAChartOnASheetIsPaintedWhite() throws Exception {
        for (int none = 0; none < 2; none++) {
            File source = new File(Files.createTempDirectory("area").toFile(), "Area.xlsx");
            try (ZipFile in = new ZipFile(new File(getClass().getResource("/emo/fc/oox/xlsx/Parts.xlsx").toURI()));
                 ZipOutputStream out = new ZipOutputStream(new FileOutputStream(source))) {
                for (ZipEntry entry : java.util.Collections.list(in.entries())) {
                    String xml = new String(in.getInputStream(entry).readAllBytes(), StandardCharsets.ISO_8859_1);
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    out.write((none == 0 ? xml : xml.replace("</c:chart>", "</c:chart><c:spPr><a:noFill/></c:spPr>")).getBytes(StandardCharsets.ISO_8859_1));
                    out.closeEntry();
                }
            }
            FrameRun.open(source);
            Bitmap drawn = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
            drawn.eraseColor(Color.BLUE);
            sheetChart().getApplicatinChart().paint(GraphicsContext.createGraphics(ApplicationProvider.getApplicationContext(), drawn), 0, 0, 400, 240, 0, 0, 1, 1, false, 0, false);
            assertEquals(none == 0 ? Color.WHITE : Color.BLUE, drawn.getPixel(8, 8));
        }
    }

    /**
     * Parts.xlsx's column chart (3 and 4), and that chart made a pie, saved as .xls with the group's gap width 0 (BAR) or first
     * slice angle 90 (PIE) and opened again: the column of 3 fills its category's width, and the pie's first slice (3 of 7)
     * starts at three o'clock, its edge drawn from the centre to the right.
     */
    @Test
    public void xlsGapWidthAndFirstSliceAngleAreDrawn() throws Exception {
        for (int pie = 0; pie < 2; pie++) {
            File source = new File(Files.createTempDirectory("group").toFile(), "Group.xlsx");
            try (ZipFile in = new ZipFile(new File(getClass().getResource("/emo/fc/oox/xlsx/Parts.xlsx").toURI()));
                 ZipOutputStream out = new ZipOutputStream(new FileOutputStream(source))) {
                for (ZipEntry entry : java.util.Collections.list(in.entries())) {
                    String xml = new String(in.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    out.write((pie == 0 ? xml : xml.replace("<c:barChart><c:barDir val=\"col\"/><c:grouping val=\"clustered\"/>", "<c:pieChart><c:varyColors val=\"1\"/>")
                            .replace("</c:barChart>", "</c:pieChart>")).getBytes(StandardCharsets.UTF_8));
                    out.closeEntry();
                }
            }
            FrameRun.open(source);
            File xls = new File(source.getParentFile(), "Group.xls");
            FileDataWriter writer = ConverterFactory.createHandler(0, xls.getPath());
            writer.open();
            assertTrue(writer.writeTo(((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet().getBook(), xls, xls.getAbsolutePath()));
            writer.dispose();
            byte[] bytes = Files.readAllBytes(xls.toPath());
            int at = 0;
            while (bytes[at] != 0x17 + 2 * pie || bytes[at + 1] != 0x10 || bytes[at + 2] != 6 || bytes[at + 3] != 0) {
                at++; // the group's BAR (overlap, gap) or PIE (angle) record
            }
            bytes[at + 6 - 2 * pie] = (byte) (90 * pie);
            bytes[at + 7 - 2 * pie] = 0;
            Files.write(xls.toPath(), bytes);
            FrameRun.open(xls);
            Bitmap drawn = draw(sheetChart());
            assertTrue(pie == 0 ? "the columns drawn with the gap of 150" : "the first slice not turned to three o'clock",
                    pie == 0 ? longestRun(drawn) > 300 : colouredPixels(Bitmap.createBitmap(drawn, 210, 110, 80, 20)) > 50);
        }
    }

    /**
     * Parts.xlsx's chart made a pie (3 and 4, vary colours) saved as .xls and opened again: the points' DATAFORMATs give an
     * automatic AREAFORMAT (a fill entry of kind 0), and the slices are filled with their automatic colours as before the save,
     * not left as outlines over the grey plot.
     */
    @Test
    public void aPieIsDrawnFilledAfterXls() throws Exception {
        File source = edited("/emo/fc/oox/xlsx/Parts.xlsx", "Pie.xlsx", xml -> xml.replace(
                "<c:barChart><c:barDir val=\"col\"/><c:grouping val=\"clustered\"/>", "<c:pieChart><c:varyColors val=\"1\"/>")
                .replace("</c:barChart>", "</c:pieChart>"));
        FrameRun.open(source);
        File xls = new File(source.getParentFile(), "Pie.xls");
        FileDataWriter writer = ConverterFactory.createHandler(0, xls.getPath());
        writer.open();
        assertTrue(writer.writeTo(((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet().getBook(), xls, xls.getAbsolutePath()));
        writer.dispose();
        FrameRun.open(xls);
        Bitmap drawn = draw(sheetChart());
        // the box x 150..250, y 80..160 lies inside the circle, across both slices
        assertTrue("the slices not filled", colouredPixels(Bitmap.createBitmap(drawn, 150, 80, 100, 80)) > 7000);
        assertTrue("the slices of one colour", drawn.getPixel(160, 120) != drawn.getPixel(240, 120));
        // the file's CHARTFORMAT (0x1014, 20 bytes) with vary colours off: the slices take the series' one colour
        byte[] bytes = Files.readAllBytes(xls.toPath());
        for (int i = 0; i + 24 < bytes.length; i++) {
            if (bytes[i] == 0x14 && bytes[i + 1] == 0x10 && bytes[i + 2] == 20 && bytes[i + 3] == 0) {
                bytes[i + 20] = 0;
            }
        }
        Files.write(xls.toPath(), bytes);
        FrameRun.open(xls);
        drawn = draw(sheetChart());
        assertEquals("the slices of two colours", drawn.getPixel(160, 120), drawn.getPixel(240, 120));
    }

    /**
     * Parts.xlsx's chart made a filled radar, and an area chart, of A1:A3 (3, 4, 7), saved as .xls with the series' DATAFORMAT
     * given an automatic AREAFORMAT (as Excel writes each series; read as a fill entry of kind -210 = 0) in place of two AI
     * records, and opened again: the series is drawn filled in its automatic colour, not left as an outline or undrawn.
     */
    @Test
    public void aFilledRadarIsDrawnFilledAfterXls() throws Exception {
        for (String group : new String[]{"radarChart><c:radarStyle val=\"filled\"/>", "areaChart><c:grouping val=\"standard\"/>"}) {
            File source = edited("/emo/fc/oox/xlsx/Parts.xlsx", "Radar.xlsx", xml -> xml.replace(
                    "barChart><c:barDir val=\"col\"/><c:grouping val=\"clustered\"/>", group)
                    .replace("/c:barChart", "/c:" + group.substring(0, group.indexOf(">"))).replace("$A$2<", "$A$3<"));
            FrameRun.open(source);
            File xls = new File(source.getParentFile(), "Radar.xls");
            FileDataWriter writer = ConverterFactory.createHandler(0, xls.getPath());
            writer.open();
            assertTrue(writer.writeTo(((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet().getBook(), xls, xls.getAbsolutePath()));
            writer.dispose();
            byte[] bytes = Files.readAllBytes(xls.toPath());
            int at = 0;
            while (bytes[at] != 6 || bytes[at + 1] != 0x10 || bytes[at + 2] != 8 || bytes[at + 4] != -1) {
                at++; // the series' DATAFORMAT (xi 0xFFFF), after its four AI records
            }
            System.arraycopy(bytes, at, bytes, at - 24, 16); // DATAFORMAT, BEGIN over the last two AIs, then AREAFORMAT (fAuto) and a CHARTFORMATLINK
            java.nio.ByteBuffer.wrap(bytes, at - 8, 24).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(0x10100A).putLong(0).putInt(0x10001)
                    .putInt(0x4D004E).putInt(0x1022);
            Files.write(xls.toPath(), bytes);
            FrameRun.open(xls);
            assertTrue("the " + group.substring(0, group.indexOf(">")) + " not filled", colouredPixels(draw(sheetChart())) > 2000);
        }
    }

    /**
     * A radar made in the frame of Budget.xlsx's A1:C1 (12, 30, 42): its labels round the circle are all shown (the automatic
     * spacing took them for overlapping ones side by side and hid 2 and 3); saved as .xls and opened again, its category
     * axis keeps the automatic spacing (the file's interval of 1 was read as a fixed one).
     */
    @Test
    public void aRadarShowsItsCategoryLabels() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        frame.performAction(44, new int[]{7, 2});
        VChart chart = ChartCommage.getActiveVChart();
        draw(chart);
        StringBuilder shown = new StringBuilder();
        for (app.chart.render.AxisLabel label : chart.getChartArea().getXAxes(0).valueLabels) {
            shown.append(label.enabled ? label.text : "-");
        }
        assertEquals("123", shown.toString());
        File xls = new File(Files.createTempDirectory("radar").toFile(), "Radar.xls");
        FileDataWriter writer = ConverterFactory.createHandler(0, xls.getPath());
        writer.open();
        assertTrue(writer.writeTo(((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet().getBook(), xls, xls.getAbsolutePath()));
        writer.dispose();
        FrameRun.open(xls);
        chart = sheetChart();
        assertTrue("fixed label spacing", (emo.commonkit.ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 131072, 0, 29, -140) & 32) != 0);
    }

    /**
     * A chart made in the frame of Budget.xlsx's A1:C2 (two series) with its legend put at the right (action 168, 4): the plot ends left of
     * the legend (the legend's column layout, 16225 = 1, was read as "legend over the plot", which gave the plot the
     * full width).
     */
    @Test
    public void aLegendAtTheRightStandsBesideThePlot() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        view.getActiveSheet().getBook().setValueAt("20", 1, 0, 0, null, true);
        view.getSelectBorder().selectRange(new emo.doors.BasicRange(0, 0, 1, 2), true);
        frame.performAction(44, new int[]{0, 0});
        frame.performAction(168, 4);
        VChart chart = ChartCommage.getActiveVChart();
        draw(chart);
        com.android.java.awt.Rectangle plot = chart.getChartArea().getPlotRect();
        assertTrue(plot.x + plot.width + " vs " + chart.getLegend().getX(), plot.x + plot.width < chart.getLegend().getX());
    }

    /**
     * A chart made in the frame of Budget.xlsx's A1:C2 (two series: a title and a legend) saved as .xls and opened again: the
     * legend and the title keep their 9 pt text (the chart's FONT records were written 0 high and read back without a size:
     * the legend was drawn at 12 pt, its box grown).
     */
    @Test
    public void aChartsLegendAndTitleSizesComeBackFromXls() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        for (int c = 0; c < 3; c++) {
            view.getActiveSheet().getBook().setValueAt("" + (c + 5), 1, c, 0, null, true);
        }
        view.getSelectBorder().selectRange(new emo.doors.BasicRange(0, 0, 1, 2), true);
        frame.performAction(44, new int[]{0, 0});
        VChart chart = ChartCommage.getActiveVChart();
        draw(chart);
        int height = chart.getLegend().getHeight();
        File xls = new File(Files.createTempDirectory("font").toFile(), "Font.xls");
        FileDataWriter writer = ConverterFactory.createHandler(0, xls.getPath());
        writer.open();
        assertTrue(writer.writeTo(((SheetView) MainApp.getInstance().getActiveTable()).getActiveSheet().getBook(), xls, xls.getAbsolutePath()));
        writer.dispose();
        FrameRun.open(xls);
        chart = sheetChart();
        draw(chart);
        assertEquals("the legend's text grown", height, chart.getLegend().getHeight());
        int title = emo.commonkit.ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 786432, 0, 10);
        assertEquals(9, emo.simpletext.model.AttributeUtil.getTextAttribute(title, chart.isheet.getParent().getSharedAttrLib(), null).getFontSize());
    }

    /**
     * A column chart made in the frame of Budget.xlsx's A1:C1 set to 0.3, 0.5 and 0.7: its value axis counts in tenths and
     * labels them with one decimal (the unit's exact binary value gave ten, 0.1000000000).
     */
    @Test
    public void valueLabelsOfTenthsShowOneDecimal() throws Exception {
        AppFrameActivityAbstract frame = FrameRun.open("Budget.xlsx");
        SheetView view = (SheetView) MainApp.getInstance().getActiveTable();
        for (int c = 0; c < 3; c++) {
            view.getActiveSheet().getBook().setValueAt("0." + (2 * c + 3), 0, c, 0, null, true);
        }
        view.getSelectBorder().selectRange(new emo.doors.BasicRange(0, 0, 0, 2), true);
        frame.performAction(44, new int[]{0, 0});
        VChart chart = ChartCommage.getActiveVChart();
        draw(chart);
        assertEquals("0.1", chart.getChartArea().getYAxes(0).valueLabels.get(1).text);
    }
}
