/*
 * Static helpers for spreadsheet charts. They decide whether a chart's source range is hidden,
 * find the chart view that is active for the current selection, and build sample charts and chart
 * sheets from a fixed 3-by-4 table. They also wrap label text, scale a chart's text frame for
 * editing, fit a chart rectangle into a view, and compute palette, darkened and graded HSV
 * colours. wrapText and beginChartTextEdit reuse the static textBuffer and frameRect, so each call
 * overwrites what the previous call left there. isSourceRangeHidden hands its final check to
 * isRangeHidden, and hasChartObjects relies on getActiveChartWithOptions.
 */
package emo.commonkit;

import android.view.View;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.RectangularShape;
import com.android.java.awt.geom.Rectangle2D;

import app.common.ColorPalette;
import app.chart.ChartObject;
import app.chart.ChartView;
import app.chart.LinkChartFactory;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ObjectManager;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.util.AwManager;
import emo.chart.dialog.wizard.ChartWizardModel;
import emo.chart.model.ApplicationChart;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import app.commonobj.style.TextAttribute2;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.info.SheetOptions;
import emo.graphics.function.ShapeFunctions;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainApp;
import emo.resource.object.graphics.ChartDialogConstantsObj;
import emo.simpletext.view.CharAttrs;
import emo.ss.ctrl.SheetView;

import java.util.Vector;

public class ChartUtils {
    /**
     * Starts false; only setEnabled changes it and only isEnabled reads it.
     */
    private static boolean enabled = false;
    /**
     * Fixed greys that darkenColorWithFlag returns for pure white and pure black instead of
     * halving their channels.
     */
    public static final Color lightGrey200 = new Color(200, 200, 200);
    public static final Color midGrey140 = new Color(140, 140, 140);
    public static final Color grey125 = new Color(125, 125, 125);
    public static final Color darkGrey75 = new Color(75, 75, 75);
    /**
     * Shared work buffer for wrapText, cleared at the start of each call.
     */
    public static StringBuffer textBuffer = new StringBuffer();
    /**
     * Shared frame that beginChartTextEdit fills with the scaled text bounds on each call; callers
     * reading it see only the latest call's value.
     */
    public static Rectangle frameRect = new Rectangle();

    /**
     * Returns true only after four checks pass: the sheet's stored flag has bit 0 set, the
     * source's attribute is present with bit 2 set, a range can be found for the source, and
     * isRangeHidden reports that range hidden. Any check that fails returns false.
     */
    public static boolean isSourceRangeHidden(DoorsSheet sheet, int index, SeriesSource source) {
        // Bit 0 of the stored value is the switch; with it clear, no further lookups are done.
        int intData = ChartAttrUtil.readIntAttrStoredFlag(sheet, index, 196608, -197);
        boolean isRangeHide = (intData & 1) == 1;
        if (!isRangeHide) return false;

        // Integer.MAX_VALUE from AttrUtil counts as an unset attribute, as does a value whose bit
        // 2 is clear.
        int sourceType = AttrUtil.getInt(source.getOthers(), 16240);
        if (sourceType == Integer.MAX_VALUE || ((sourceType >> 2) & 1) == 0) return false;

        // A row index of -1 or an unset range type skips the lookup and falls through to false.
        int rangeIndex = ChartAttrUtil.readIntSimple(sheet, index, 196608, 16210);
        int rangeType = AttrUtil.getInt(source.getOthers(), 16238);
        // The range type picks an element of the row object array; indexes outside the array or
        // null slots also give false.
        if ((rangeIndex != -1) && (rangeType != Integer.MAX_VALUE)) {
            Object[] sources = sheet.getRowObject(rangeIndex);
            if (sources != null && rangeType >= 0 && rangeType < sources.length && sources[rangeType] != null) {
                return ChartUtils.isRangeHidden(sheet, (MultiRange) sources[rangeType]);
            }
        }
        return false;
    }

    /**
     * 设置是否可用的标志
     *
     * @param value true = 可用，false 不可用
     */
    public final static void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * 将该列中已选中的图表图形的图表对象设为选中并显示
     *
     * @param col   列号
     */
    public final static void selectChartsInColumn(DoorsSheet sheet, int col) {
        // Walks every row of the column up to the sheet's count for it; each non-null cell object
        // is cast to ShapeObject, so the column must hold only shape objects.
        int lastRow = sheet.getColumnCount(col);
        for (int i = 0; i < lastRow; i++) {
            // Only selected shapes of object type 3 whose data is a ChartObject are changed; their
            // charts are both selected and made visible.
            ShapeObject so = (ShapeObject) sheet.getCellObject(col, i);
            if (so != null && so.isSelected() && so.getObjectType() == 3) {
                ShapeEditor ifc = so.getDataByPointer();
                if (ifc != null && ifc instanceof ChartObject) {
                    ChartObject chart = (ChartObject) ifc;
                    chart.setSelected(true);
                    chart.setIsShow(true);
                }
            }
        }
    }

    /**
     * 文字过长时即换行显示
     * 参数是存储当前行每个字符的起点和终点位置，包括自动换行情况下的起点位置，
     * 最后一个值是最后一个字符的终点
     */
    public static String wrapText(String string, float[] ns) {
        // A null string or null position array gives an empty string, while an empty string or
        // fewer than three positions returns the input unchanged, without the trailing line break
        // added below.
        if (string == null || ns == null)
            return "";
        if (string.length() == 0 || ns.length < 3)
            return string;

        int len = string.length();
        // The buffer is static, so the text copied here replaces whatever an earlier call left.
        StringBuffer sb = textBuffer;
        sb.setLength(0);
        // The last position is the end of the last character; when it lies within the string the
        // copy is cut there, otherwise the whole string is used.
        int endPos = (int) ns[ns.length - 1];
        if (endPos > 0 && endPos <= string.length())
            sb.append(string.substring(0, endPos));
        else
            sb.append(string);

        // Goes from the highest position down to index 2 so that each inserted line break sits
        // after every position still to be handled and does not shift them. Example: "abcdef" with
        // positions {0, 0, 3, 6} skips 6 (not below the length) and inserts at 3, giving
        // "abc\ndef", then "abc\ndef\n" at the end.
        for (int i = ns.length - 1; i > 1; i--) {
            int pos = (int) ns[i];
            int p = pos - 1;
            if (p >= 0 && p < string.length()) {
                char ch = string.charAt(pos - 1);
                // No break is added at or past the end of the string, or where the character
                // before the position is already a line break.
                if (pos < len && (ch != '\n' && ch != '\r'))
                    sb.insert(pos, '\n');
            }
        }
        string = sb.toString();
        // The result is made to end in a line break.
        char ch = string.charAt(string.length() - 1);
        if (ch != '\n' && ch != '\r') string += "\n";
        return string;
    }

    /**
     * 开始编辑图表中的文字或标题
     *
     * @param so      图表 ShapeObject
     * @param chart   图表数据对象
     * @param handler EditHandler
     * @param point   视图位置，为 null 时使用 handler 的视图位置
     */
    public static void beginChartTextEdit(ShapeObject so, ChartObject chart, EditHandler handler, Point2D point) {
        // Nothing happens unless the sheet option checked here is set, or when the chart is
        // missing or already editing; setting the editing flag before beginEdit stops a second
        // call from starting another edit.
        if (!SheetOptions.isDoorsAutoHide()) return;
        if (chart == null || chart.isEditing()) return;

        // The text box comes in unscaled units; x and width scale by the view scale, y and height
        // by the view scale divided by the handler's width-to-height scale.
        RectangularShape s = so.getShapeByPointer().getTextSize();
        chart.setEditing(true);
        double rate = handler.getViewScale();
        Point2D vPoint = point == null ? handler.getViewLocation() : point;
        // Example: view scale 2 and width-to-height scale 1.6 give a height ratio of 1.25, so a
        // text box at (10, 20) sized 100 by 40, seen from view location (0, 0), becomes the frame
        // (20, 25, 200, 50).
        float hRatio = (float) (rate / handler.getWHScale());
        double x = vPoint.getX() + s.getX() * rate;
        double y = vPoint.getY() + s.getY() * hRatio;
        double w = s.getWidth() * rate;
        double h = s.getHeight() * hRatio;
        // The frame is written to the shared static rectangle; the chart view gets the same two
        // scales before editing starts.
        frameRect.setFrame(x, y, w, h);
        ChartView vc = chart.getIVChart();
        if (vc != null) {
            vc.setWidthScale((float) rate);
            vc.setHeightScale(hRatio);
        }
        chart.beginEdit(handler.getComponent(), (float) x, (float) y, (float) w, (float) h, 0.0, (float) rate);
    }

    public static void refreshActiveTable() {
        MainApp mainApp = MainApp.getInstance();
        SheetView activeSheetView = mainApp.getActiveTable();
        if (activeSheetView != null) {
            // Asks the active sheet view for pivot value 41, discarding the result, before
            // invalidate schedules a redraw; with no active sheet view nothing happens.
            activeSheetView.getPivotValue(41, null);
            activeSheetView.invalidate();
        }
    }

    /**
     * Returns the text before the first space, so "Chart 3" gives "Chart", a string with no space
     * comes back whole, and a leading space gives an empty string. A null string throws.
     */
    public static String firstWord(String str) {
        if (str.indexOf(" ") < 0) return str;
        return str.substring(0, str.indexOf(" "));
    }

    public static ShapeObject createChart(DoorsSheet mainSheet, Worksheet sheet, int location) {
        // Header labels and a fixed 3-row by 4-column block of sample numbers; the labels in y
        // name the rows and those in x the columns, so y may hold at most 3 entries and x at most
        // 4.
        String[] x = ChartDialogConstantsObj.QUARTERS, y = ChartDialogConstantsObj.WAY;
        int[][] values = new int[][]{{35, 78, 71, 75}, {30, 28, 83, 73}, {38, 64, 70, 60}};

        int i, j, r = y.length, c = x.length;
        // Fills cell (i, j) of a (r + 1) by (c + 1) block: (0, 0) gets null, row 0 gets the x
        // labels, column 0 gets the y labels, and every other cell gets values[i - 1][j - 1] as a
        // Long.
        for (i = 0; i <= r; i++) {
            for (j = 0; j <= c; j++) {
                sheet.setCellValue(i, j, i != 0 && j != 0 ? Long.valueOf(values[i - 1][j - 1]) : (i > 0 ? y[i - 1] : (j > 0 ? x[j - 1] : null)), 1);
            }
        }
        Vector rangeList = new Vector();
        // One range covers the whole block, header row and column included, from (0, 0) to
        // (y.length, x.length).
        rangeList.addElement(new BasicRange(0, 0, y.length, x.length));

        ChartWizardModel mainWizardModel = new ChartWizardModel(sheet, true, false, null);
        ShapeObject so = null;
        // Embedded sheets size the chart from the width of column 0 and the height of row 0 and
        // pass the location; the overload taking mainSheet is used only when one is given. Other
        // sheets create the chart from the range alone.
        if (sheet.isEmbedSheet()) {
            int colWidth = sheet.getColumnWidth(0);
            int rowHeight = sheet.getRowHeight(0);
            if (mainSheet != null) {
                so = mainWizardModel.createLinkChart(mainSheet, rangeList, colWidth, rowHeight, location);
            } else {
                so = mainWizardModel.createLinkChart(rangeList, colWidth, rowHeight, location);
            }
        } else {
            so = mainWizardModel.createLinkChart(rangeList);
        }
        return so;
    }

    public static ShapeObject createDefaultChart(Worksheet sheet, int location) {
        return createChart(null, sheet, location);
    }

    public static ShapeObject createChartSheet(DoorsWorkbook mainBook, String[] sheetToBeAdd) {
        // The array must hold exactly one name, the requested base name; on success that element
        // is replaced with the name actually given to the new sheet, so the array serves as input
        // and output.
        if (mainBook == null || sheetToBeAdd == null || sheetToBeAdd.length != 1)
            return null;
        SpreadsheetBook mainSpreadsheetBook = mainBook.getDocumentInfo();
        Worksheet tmpActiveSheet = null;
        String sheetName;
        boolean isNew;
        // A workbook without document info is treated as new: its sheet name is the base name plus
        // "1" and a workbook is built for it through ClassFactory. Otherwise the existing book
        // chooses a chart sheet name from the base name.
        if ((isNew = mainSpreadsheetBook == null)) {
            sheetName = sheetToBeAdd[0] + "1";
        } else {
            sheetName = mainSpreadsheetBook.getChartSheetName(sheetToBeAdd[0]);
        }
        if (isNew) {
            ClassFactory.newInstance("emo.ss1.WorkBook", mainBook, 1);
        }
        mainSpreadsheetBook = mainBook.getDocumentInfo();
        // A book with protected structure shows an error and returns null; in the new-book case
        // the workbook built above stays in place.
        if (mainSpreadsheetBook.isProtectBookStructure()) {
            AwManager.showErrorKey("w11414");
            return null;
        }
        if (isNew) {
            tmpActiveSheet = mainSpreadsheetBook.getSheet();
        } else {
            tmpActiveSheet = mainSpreadsheetBook.addDefSheet();
        }
        // A new book reuses its existing sheet and an existing book gets a default sheet added;
        // either way the sheet is renamed and event 0x200000L is fired before the sample data is
        // written.
        mainSpreadsheetBook.setSheetName(tmpActiveSheet, sheetName);
        mainSpreadsheetBook.fireEvents(0x200000L);

        sheetToBeAdd[0] = sheetName;

        String[] x = ChartDialogConstantsObj.QUARTERS, y = ChartDialogConstantsObj.WAY;
        int[][] values = new int[][]{{35, 78, 71, 75}, {30, 28, 83, 73}, {38, 64, 70, 60}};

        int i, j, r = y.length, c = x.length;
        for (i = 0; i <= r; i++) {
            for (j = 0; j <= c; j++) {
                tmpActiveSheet.setCellValue(i, j, i != 0 && j != 0 ? Long.valueOf(values[i - 1][j - 1]) : (i > 0 ? y[i - 1] : (j > 0 ? x[j - 1] : null)), 1);
            }
        }
        Vector rangeList = new Vector();
        rangeList.addElement(new BasicRange(0, 0, y.length, x.length));
        // Writes the same sample block as createChart, then builds the wizard model through
        // ClassFactory and uses it through LinkChartFactory to create the chart from the full
        // range.
        LinkChartFactory mainWizardModel = (LinkChartFactory) ClassFactory.newInstance("emo.chart.dialog.wizard.ChartWizardModel", tmpActiveSheet, Boolean.TRUE, Boolean.FALSE, null);
        ShapeObject so = mainWizardModel.createLinkChart(rangeList);
        return so;
    }

    public static Color darkenColor(Color color) {
        return ChartUtils.darkenColorWithFlag(color, false);
    }

    /**
     * White and black get fixed greys, and the flag picks which: white becomes 200 grey with the
     * flag and 140 grey without; black stays black with the flag and becomes 75 grey without.
     */
    public static Color darkenColorWithFlag(Color color, boolean flag) {
        if (color.equals(Color.white)) {
            if (flag) return lightGrey200;
            return midGrey140;
        }
        if (color.equals(Color.black)) {
            if (flag) return Color.black;
            return darkGrey75;
        }
        // Other colours have each channel halved with truncation while alpha is kept, so (200,
        // 100, 51) becomes (100, 50, 25).
        int r = Math.max((int) (color.getRed() * 0.5), 0);
        int g = Math.max((int) (color.getGreen() * 0.5), 0);
        int b = Math.max((int) (color.getBlue() * 0.5), 0);
        color = ColorUtil.createColor(r, g, b, color.getAlpha());
        return color;
    }

    public static ChartView getActiveChart() {
        return getActiveChartWithOptions(false, false);
    }

    /**
     * Returns the chart view the current selection points at, or null. toSet adds refusals, such
     * as a chart that has its own selected objects or a grouped shape, while allowEditing changes
     * how grouped shapes inside a chart sheet are handled. A missing active book or missing
     * document info gives null at once.
     */
    public static ChartView getActiveChartWithOptions(boolean allowEditing, boolean toSet) {
        DoorsWorkbook mainBook = DoorsRegistry.getActive();
        if (mainBook == null) return null;
        SpreadsheetBook tmpBook = DoorsRegistry.getActive().getDocumentInfo();
        if (tmpBook == null) return null;
        Worksheet sheet = tmpBook.getSheet();
        PivotCellProvider singleSelectSheetProvider = MainApp.getInstance().getActiveTable();
        // For app types 1 and 2 the selection comes from the active mediator with groups expanded;
        // it must be exactly one selected shape of type 3 or 14 whose data is an ApplicationChart.
        // In this branch toSet and allowEditing are not used.
        if (MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1) {
            ShapeObject[] soList = ShapeFunctions.expandGroups(MainApp.getInstance().getActiveMediator().getSelectedObjects());
            if (soList == null || soList.length != 1 || !(soList[0].getObjectType() == 3 || soList[0].getObjectType() == 14) || !soList[0].isSelected())
                return null;

            Object data = soList[0].getDataByPointer();
            if (data instanceof ApplicationChart) {
                return ((ApplicationChart) data).getVChart();
            }

        } else if (singleSelectSheetProvider != null) {
            // In the sheet branch with toSet, a book whose track-change flag is set returns null
            // before any shape is examined.
            if (toSet) {
                if (((SpreadsheetBook) singleSelectSheetProvider.getPivotValue(23, null)).isTrackChangeFlag()) {
                    return null;
                }
            }
            // One selected type-3 shape on the sheet gives that chart's view; with toSet it is
            // refused when the chart has selected objects of its own, when the editor reports an
            // object selection, or when the shape is in a group.
            ShapeObject[] shapes = ShapeHelper.expandObjects(((EditorController) singleSelectSheetProvider.getPivotValue(21, null)).getSelectedObjects());
            if (shapes != null && shapes.length == 1 && shapes[0].getObjectType() == 3) {
                if (!shapes[0].isSelected()) {
                    return null;
                }
                Object data = shapes[0].getDataByPointer();
                if (data instanceof ChartObject) {
                    ChartView ivChart = ((ChartObject) data).getIVChart();
                    if (toSet) {
                        ShapeObject[] array = ShapeHelper.expandObjects(ivChart.getChartMediator().getSelectedObjects());
                        if (array != null) {
                            return null;
                        }
                        if (((EditorController) singleSelectSheetProvider.getPivotValue(21, null)).isObjectSelect()) {
                            return null;
                        }
                        if (shapes[0].getGroup() != null) {
                            return null;
                        }
                    }
                    return ivChart;
                }
                return null;
            } else if (sheet != null && sheet.getSheetChartFlag()) {
                ChartObject appChart = tmpBook.getIApplicationChart(sheet.getID());
                if (!(appChart instanceof ChartObject))
                    return null;
                ChartView ivChart = appChart.getIVChart();
                ShapeObject[] array = ShapeHelper.expandObjects(ivChart.getChartMediator().getSelectedObjects());
                // With toSet, nothing selected inside gives the sheet chart, and anything other
                // than one selected type-3 shape gives null. A nested chart is checked further
                // only when allowEditing is false or the shape is ungrouped; it is refused if it
                // has its own selection, if the view from pivot value 20 reports an object
                // selection, or if the shape is grouped.
                if (toSet) {
                    if (array == null) {
                        return ivChart;
                    } else if (array.length == 1 && array[0].getObjectType() == 3 && array[0].isSelected()) {
                        if (!allowEditing || array[0].getGroup() == null) {
                            Object data = array[0].getDataByPointer();
                            if (data instanceof ChartObject) {
                                ivChart = ((ChartObject) data).getIVChart();
                                if (ShapeHelper.expandObjects(ivChart.getChartMediator().getSelectedObjects()) != null) {
                                    return null;
                                } else if (singleSelectSheetProvider.getPivotValue(20, null) != null) {
                                    if (((ChartView) singleSelectSheetProvider.getPivotValue(20, null)).getChartMediator().isObjectSelect()) {
                                        return null;
                                    }
                                }
                                if (array[0].getGroup() != null) {
                                    return null;
                                }
                                return ivChart;
                            } else {
                                return ivChart;
                            }
                        } else {
                            return ivChart;
                        }

                    } else {
                        return null;
                    }
                } else {
                    // Without toSet, one selected type-3 shape holding a ChartObject gives the
                    // nested chart's view, unless allowEditing is set and the shape is grouped; in
                    // every other case the sheet chart is returned.
                    if (array == null || array.length != 1 || array[0].getObjectType() != 3 || !array[0].isSelected()
                            || allowEditing && array[0].getGroup() != null || !(array[0].getDataByPointer() instanceof ChartObject)) {
                        return ivChart;
                    }
                    return ((ChartObject) array[0].getDataByPointer()).getIVChart();
                }
            } else if (sheet != null) {
                // On an ordinary sheet with no single selected chart shape, a ChartObject held as
                // the active cell's value supplies the view.
                Object ele = tmpBook.getCellValue(sheet.getID(), sheet.getActiveRow(), sheet.getActiveColumn());
                if (ele instanceof ChartObject) {
                    return ((ChartObject) ele).getIVChart();
                }
            }
        }
        return null;
    }

    public static Rectangle2D.Float getMediatorGeometry(EditHandler handler) {
        if (handler == null || handler.getMediator() == null) {
            return null;
        }
        // Returns null when the handler or its mediator is missing; otherwise the mediator's
        // result for call 8 is cast to a float rectangle.
        return (Rectangle2D.Float) handler.getMediator().call(8, null);
    }

    /**
     * Indexes past the last palette entry wrap using the remainder by length - 1; with 10 colours,
     * n = 9 uses index 9 and n = 10 uses index 1. A negative n throws.
     */
    public static Color getPaletteColor(int n) {
        return ColorPalette.colors[n > ColorPalette.colors.length - 1 ? (n % (ColorPalette.colors.length - 1))
                : n];
    }

    public static Color getPaletteColorAt(int pointNum, int seriesCount, int seriesPosition, int var_color) {
        return getPaletteColorIndexed(pointNum, seriesCount, seriesPosition, var_color, -1);
    }

    public static Color getPaletteColorIndexed(int pointNum, int seriesCount, int seriesPosition, int var_color, int var_index) {
        // A series position of -1, or a var_color of -1 or 0, uses the plain palette colour for
        // the point; otherwise the graded colour is computed.
        if (seriesPosition == -1 || var_color == -1 || var_color == 0)
            return getPaletteColor(pointNum);
        return getGradientColor(pointNum, seriesCount, seriesPosition);
    }

    // 根据数据点位置和系列位置计算渐变颜色
    private static Color getGradientColor(int pointNum, int seriesCount, int seriesPosition) {
        // The series position picks a base HSV triple: the remainder by 8 is 0, 2, 3 up to 7,
        // which maps to triples 0 to 6, while a remainder of 1 uses the preset colour for the
        // point instead.
        int i = seriesPosition % 8;
        if (i > 1) i--;
        else if (i == 1) return getPresetColor(pointNum);
        i %= 7;
        int j = i * 3;
        int[] tmpHSVMatrix = ColorPalette.gradientHsv;

        // The triple stores hue in degrees and saturation and brightness in percent; they are
        // scaled to 0 to 1 only when the colour is built.
        float hue = tmpHSVMatrix[j];
        float saturation = tmpHSVMatrix[(j + 1)];
        float brightness = tmpHSVMatrix[(j + 2)];

        // Math.log(x) / Math.log(Math.E) is the natural log. These coefficients set
        // how far each step away from the middle point moves the components, scaled by the log of
        // seriesCount + 1.
        float f7 = (float) (Math.log(seriesCount + 1) * -0.0993 / Math.log(Math.E) + 1.0807D);
        float f8 = (float) (Math.log(seriesCount + 1) * 3.9425 / Math.log(Math.E) + -22.942D);
        float f9 = 1.0F;
        float f10 = 1.3F;
        float f11 = 4.0F;
        // For 5 series these give about 5.80 for hue, -39.5 for saturation and 15.0 for brightness
        // after the middle, and 0.90 for saturation and -15.9 for brightness before it.
        float f12 = (float) (Math.log((seriesCount + 1) / f9) * -2.4451D / Math.log(Math.E) + 10.182D);
        float f13 = (float) (Math.log((seriesCount + 1) / f10) * 13.142D / Math.log(Math.E) - 59.558D);
        float f14 = (float) (Math.log((seriesCount + 1) / f11) * -3.0327D / Math.log(Math.E) + 16.273D);

        int k;
        int m;
        // m is the distance from the middle point, with k=0 before it and k=1 after it. With
        // seriesCount=5, points 0, 1 and 2 get m=3, 2, 1 and points 3 and 4 get m=1, 2. With
        // seriesCount=4, points 0 and 1 get m=2, 1, point 2 returns the base colour unchanged, and
        // point 3 gets m=1.
        if ((seriesCount + 1) % 2 == 0) {
            if (pointNum <= seriesCount / 2) {
                k = 0;
                m = seriesCount / 2 - pointNum + 1;
            } else {
                k = 1;
                m = pointNum - seriesCount / 2;
            }
        } else if (pointNum < seriesCount / 2) {
            k = 0;
            m = seriesCount / 2 - pointNum;
        } else if (pointNum > seriesCount / 2) {
            k = 1;
            m = pointNum - seriesCount / 2;
        } else {
            return hsvToColor(hue / 359.0F, saturation / 100.0F, brightness / 100.0F);
        }
        // After the middle point the colour gets lighter and less saturated, before it darker and
        // slightly more saturated. With 5 series and m = 1, ln 2 is about 0.693, so hue rises
        // about 4.0, saturation drops about 27.4 and brightness rises about 10.4.
        if (k != 0) {
            // Above 79 the log curves give way to linear steps proportional to (m + 1) /
            // (seriesCount + 1).
            if (seriesCount > 79) {
                // Here hue falls by 10 * (m + 1) / (seriesCount + 1) degrees, so 99 series and m =
                // 4 lower it by 0.5.
                hue -= 360.0F * (m + 1) / (seriesCount + 1) * 5.0F / 180.0F;
                saturation -= (m + 1) * saturation / (seriesCount + 1);
                brightness += (m + 1) * (100.0F - brightness) / (seriesCount + 1);
            } else {
                hue = (float) (f12 * Math.log(m + 1) / Math.log(Math.E) + hue);
                saturation = (float) (f13 * Math.log(m + 1) / Math.log(Math.E) + saturation);
                brightness = (float) (f14 * Math.log(m + 1) / Math.log(Math.E) + brightness);
            }
        } else if (seriesCount > 79) {
            saturation += (100.0F - saturation) * (m + 1) / (seriesCount + 1);
            brightness -= (m + 1) * brightness / (seriesCount + 1);
        } else {
            saturation = (float) (f7 * Math.log(m + 1) / Math.log(Math.E) + saturation);
            brightness = (float) (f8 * Math.log(m + 1) / Math.log(Math.E) + brightness);
        }
        // Clamps hue to 0 to 359 and saturation to 0 to 100, and keeps brightness between 40 and
        // 90 so no graded colour is too dark or too bright.
        if (hue > 359.0F) hue = 359.0F;
        else if (hue < 0.0F) hue = 0.0F;
        if (saturation > 100.0F) saturation = 100.0F;
        else if (saturation < 0.0F) saturation = 0.0F;
        if (brightness > 90.0F) brightness = 90.0F;
        else if (brightness < 40.0F) brightness = 40.0F;
        return hsvToColor(hue / 359.0F, saturation / 100.0F, brightness / 100.0F);
    }

    public static CharAttrs buildTextAttributes(TextAttribute2 attr) {
        if (attr == null) return null;
        CharAttrs txtAttrs = new CharAttrs();
        txtAttrs.fontStyle = attr.getFontStyle();
        txtAttrs.fontSize = attr.getFontSize();
        byte hAlignment = attr.getAlignment();
        // Each byte is chosen by the first of two attributes that is positive, and is 0 when
        // neither is: alignment before bullet character, line height before spacing mode, indent
        // before indent level, space after before space before.
        txtAttrs.alignType = (byte) (hAlignment > 0 ? 1 : (attr.getBulletChar() > 0 ? 2 : 0));
        txtAttrs.lineSpacingType = (byte) (attr.getLineHeight() > 0 ? 1 : (attr.getLineSpacingMode() > 0 ? 2 : 0));
        txtAttrs.hasMargin = attr.getLineIndent() > 0;
        txtAttrs.indentType = (byte) (attr.getIndent() > 0 ? 2 : (attr.getIndentLevel() > 0 ? 3 : 0));
        txtAttrs.spacingType = (byte) (attr.getSpaceAfter() > 0 ? 1 : (attr.getSpaceBefore() > 0 ? 2 : 0));
        return txtAttrs;
    }


    public static Color getPresetColor(int index) {
        // Cycles through 16 preset triples of three ints each. index must be non-negative,
        // since % keeps the sign.
        int i = index % 16;
        // Each preset takes three consecutive ints from the table, so index 5 reads entries 15, 16
        // and 17.
        int offset = i * 3;
        int[] tmpHSVMatrix = ColorPalette.presetHsv;
        float hue = tmpHSVMatrix[offset];
        float saturation = tmpHSVMatrix[(offset + 1)];
        float brightness = tmpHSVMatrix[(offset + 2)];

        // Brings degrees and percents into the 0 to 1 range that hsvToColor expects.
        float h = hue / 359.0F;
        float s = saturation / 100.0F;
        float v = brightness / 100.0F;

        return hsvToColor(h, s, v);
    }

    private static Color hsvToColor(float h, float s, float v) {
        return new Color(ChartUtils.hsvToArgb(h, s, v));
    }


    /**
     * A group is named after the first shape found when it is expanded. A default name is rebuilt
     * from its first word and the object ID and stored back on the shape, so "Chart 3" with ID 7
     * becomes "Chart 7".
     */
    public static String getChartName(ShapeObject so) {
        if (so.isGroup()) {
            ShapeObject[] objs = {so};
            so = ShapeHelper.expandObjects(objs)[0];
        }
        if (so.getIsDefaultName()) {
            String string = firstWord(so.getName()) + " " + so.getObjectID();
            so.setName(string);
            return string;
        }
        return so.getName();
    }

    /**
     * Fits a box with the shape of 200 by 120 scaled units, plus 10 on each side, into the view
     * less the amount read through pivot values 12 and 50, then insets it by 5 on every side. With
     * a null argument or flag set the rectangle is left unchanged; the return value is 1.0 in all
     * cases.
     */
    public static float layoutChartRect(Rectangle rectangle, PivotCellProvider provider, boolean flag) {
        if (rectangle != null && provider != null && !flag) {
            View view = (View) provider;
            int height = view.getHeight();
            int width = view.getWidth();
            int i1 = (Integer) provider.getPivotValue(50, (Integer) provider.getPivotValue(12, null));

            int margin = 5;
            float px = Units.scale;

            int h = height - i1;
            double unitH = px * 120.0F + 10.0F;
            double heightRatio = h * 1.0D / unitH;
            int w = width - i1;
            double unitW = 200.0F * px + 10.0F;
            double widthRatio = w * 1.0D / unitW;

            // Example with scale 1, a 430 by 250 view and 20 taken off: the ratios are 230 / 130 =
            // 1.77 and 410 / 210 = 1.95, so the width becomes 371, x becomes 19, and the result is
            // (24, 5, 361, 220).
            int x = 0, y;
            // 按较小的缩放比例适配，另一方向居中
            if (heightRatio <= widthRatio) {
                w = (int) (heightRatio * unitW);
                x = (width - w - i1) / 2;
                y = 0;
            } else {
                h = (int) (widthRatio * unitH);
                y = (height - h - i1) / 2;
            }

            rectangle.x = (x + margin);
            rectangle.y = (y + margin);
            rectangle.width = (w - 2 * margin);
            rectangle.height = (h - 2 * margin);
        }
        return 1.0F;
    }


    // 将 HSV 转换为 ARGB 整数值
    protected static int hsvToArgb(float hh, float ss, float vv) {
        // Expects h, s and v in 0 to 1 and returns an opaque ARGB int built from the usual six hue
        // sectors.
        int r = 0, g = 0, b = 0;
        // Hue is cut down to steps of 1/170 and saturation to steps of 1/158 before conversion, so
        // nearby inputs give the same colour.
        hh = (int) (hh * 170) * (1.0F / 170);
        int s = (int) (ss * 158);
        ss = 1.0F - (158 - s) / 158.0F;

        // Zero saturation gives a grey with all three channels at v times 255.
        if (ss == 0.0F) {
            r = (int) (vv * 255.0F);
            g = r;
            b = g;
        } else {
            double maxChannel = vv * 255.0D;
            // Keeps only the fraction of the hue, also for negative hues, then splits hue times 6
            // into a sector number i and the offset within it.
            double h = hh >= 0.0F ? hh - (int) hh : hh - Math.floor(hh);

            h *= 6.0D;
            int i = (int) h;

            h -= i;

            // t is the lowest channel, f falls and s rises across the sector. Example: h = 0, s =
            // 1, v = 1 gives sector 0 with t = 0 and s = 0, so red 255, green 0, blue 0.
            int t = (int) (maxChannel * (1.0D - ss));
            int f = (int) (maxChannel * (1.0D - ss * h));
            s = (int) (maxChannel * (1.0D - ss * (1.0D - h)));

            switch (i) {
                case 0:
                    r = (int) maxChannel;
                    g = s;
                    b = t;
                    break;
                case 1:
                    r = f;
                    g = (int) maxChannel;
                    b = t;
                    break;
                case 2:
                    r = t;
                    g = (int) maxChannel;
                    b = s;
                    break;
                case 3:
                    r = t;
                    g = f;
                    b = (int) maxChannel;
                    break;
                case 4:
                    r = s;
                    g = t;
                    b = (int) maxChannel;
                    break;
                case 5:
                    r = (int) maxChannel;
                    g = t;
                    b = f;
                    break;
                default:
                    break;
            }

        }

        // Alpha is always set to fully opaque; so red, green 0, blue 0 comes out as 0xFFFF0000.
        return 0xFF000000 | r << 16 | g << 8 | b << 0;
    }

    /**
     * Reports whether every area of the range lies in hidden rows or columns of the sheet it
     * names. An unnamed book, an unknown book, a book without document info, a set flag bit in
     * 0x60000, a negative sheet ID, an unknown sheet, missing bounds arrays or no areas all give
     * false.
     */
    public static boolean isRangeHidden(DoorsSheet sheet, MultiRange range) {
        String bookName = range.getBookName();
        if (bookName == null || bookName.length() == 0) return false;

        DoorsWorkbook mainBook = DoorsRegistry.getBook(bookName);
        if (mainBook == null) return false;

        SpreadsheetBook tmpBook = mainBook.getDocumentInfo();
        if (tmpBook == null) return false;

        // Ranges with either bit of this mask set are never treated as hidden.
        if ((range.getFlag() & 0x60000) != 0) return false;

        if (range.getSheetID() < 0) return false;

        Worksheet sourceSheet = tmpBook.getSheet(range.getSheetID());
        if (sourceSheet == null) return false;

        int[] startRows = range.getStartRows();
        int[] startColumns = range.getStartColumns();
        int[] endRows = range.getEndRows();
        int[] endColumns = range.getEndColumns();
        if (startRows == null || startColumns == null || endRows == null || endColumns == null)
            return false;
        if (startRows.length == 0) return false;

        // The first area decides the orientation for all areas: if it starts and ends on the same
        // row the range is handled by rows, otherwise by columns.
        boolean r = startRows[0] == endRows[0];
        int length = startRows.length;

        if (r) {
            for (int i = 0; i < length; i++) {
                int startRow = startRows[i];
                int startColumn = startColumns[i];
                int endRow = endRows[i];
                int endColumn = endColumns[i];

                // By rows, an area counts as hidden when its start row is hidden or when every
                // column from its start to its end is hidden; one area that fails returns false at
                // once.
                if (sourceSheet.isRowHide(startRow)) return true;

                for (int j = startColumn; j <= endColumn; j++) {
                    if (!sourceSheet.isColumnHide(j)) return false;
                }
            }
        } else {
            for (int i = 0; i < length; i++) {
                int startRow = startRows[i];
                int startColumn = startColumns[i];
                int endRow = endRows[i];
                int endColumn = endColumns[i];

                // By columns it mirrors the row case: a hidden start column, or every row of the
                // area hidden.
                if (sourceSheet.isColumnHide(startColumn)) return true;

                for (int j = startRow; j <= endRow; j++) {
                    if (!sourceSheet.isRowHide(j)) return false;
                }
            }
        }

        // Reached only when every area passed its check.
        return true;
    }

    /**
     * True only when an active chart view exists under the default options and its shape model has
     * a non-null set of current objects.
     */
    public static boolean hasChartObjects() {
        boolean hasObjects = false;
        ChartView chartView = ChartUtils.getActiveChartWithOptions(false, false);
        if (chartView != null) {

            ObjectManager chartMediator = chartView.getChartShapeModel();
            if (chartMediator != null && chartMediator.getCurrentObjects() != null) {
                hasObjects = true;
            }
        }
        return hasObjects;

    }

    public static final boolean isEnabled() {
        return enabled;
    }


}
