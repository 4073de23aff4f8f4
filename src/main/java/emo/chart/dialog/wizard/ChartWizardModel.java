package emo.chart.dialog.wizard;

import emo.doors.DoorsRegistry;

import android.view.ViewParent;

import app.chart.ChartObject;
import app.chart.LinkChartFactory;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.chart.strings.ChartStrings;
import app.util.AwManager;

import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

import emo.chart.control.ApplicationUtil;
import emo.chart.control.ChartCommage;
import emo.chart.control.VChart;
import emo.chart.control.VChartArea;
import emo.chart.model.ApplicationChart;
import emo.chart.model.AxisSystemUtil;
import emo.chart.model.ChartDataUtils;
import emo.chart.model.ChartSeriesData;
import emo.chart.undo.ChangeChartUndo;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ChartUtils;
import emo.commonkit.ColorUtil;
import emo.commonkit.RangeMerger;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.Units;
import emo.commonobj.chart.Chart;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.Series;
import emo.commonobj.chart.SeriesSource;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IndexList;
import emo.doors.object.CellAddress;
import emo.doors.info.SheetOptions;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ebeans.UiScale;
import emo.graphics.GraphicsEditView;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.HasSheetsModel;
import emo.interfaces.ss.PairCallback;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.simpletext.model.Text;

import java.util.Vector;

/**
 * Also serves as the LinkChartFactory for linked charts built straight from a range vector,
 * through the createLinkChart overloads.
 */
public class ChartWizardModel implements LinkChartFactory {
    /**
     * Chart-level data label option word (attribute -134 in group 31) read from the working row;
     * initFor3S uses it as the baseline that series and point words are compared against.
     */
    private int backChart;
    /**
     * Per-point label option words captured by initDataLabel, parallel to points; null when the
     * chart has no data point objects.
     */
    private int[] backPoints;
    /**
     * Per-series label option words captured by initDataLabel, parallel to seriess; null when no
     * series indices are returned.
     */
    private int[] backSeries;
    /**
     * Bits where at least one series or point label word differs from backChart, gathered by XOR
     * in initFor3S; a set bit marks a label setting that is not uniform across the chart.
     */
    private int dataLabelFlag3S;
    /**
     * OR of the chart, series and point label option words, so a bit is set when any level turns
     * it on.
     */
    private int dataLabelOption;
    /**
     * -1 when neither series group is of category type 3; otherwise the value read from attribute
     * 16422 (or 16423 for the secondary group), with -1 read as 1, and 2 when the two groups
     * disagree.
     */
    private int hasLD;
    /**
     * Set by repaintView after any layout title change; setChartLocation2 does nothing while it is
     * false.
     */
    private boolean infoIsChanged;
    /**
     * Mirrors attribute 16628 of the legend object: true when it holds 1.
     */
    private boolean isLegendOver;
    protected boolean isRange;
    private boolean lDIsEnable;
    /**
     * Set by initOption when any of the legend geometry floats 16221 to 16224 holds something
     * other than -1.
     */
    private boolean legendIsMoved;
    /**
     * Bit set recording which kinds of edits were made: bit 0 by the title setters, bit 3 by
     * setLegendPos, bit 5 by setShowDataTable and setTableDrawKey, bit 7 by setSeriesRanges.
     */
    private int macroFlag;
    /**
     * Copy of rangeString taken after a successful build; set to "" whenever the source is
     * cleared.
     */
    private String macroRangeString;
    private boolean needSubAxisSys;
    /**
     * Data point indices of the working row; the high 16 bits of each are used as the owning
     * series index when a point inherits its series' label options.
     */
    private int[] points;
    /**
     * Display names of the visible series, rebuilt by initSeriesNameString; null when there are no
     * sources, no series or no visible series.
     */
    private String[] seriesNames;
    /**
     * Title object held in slot 9 of the title objects, edited through setLayoutZTitleMode.
     */
    private AbstractDoorsObject seriesTitle;
    /**
     * Series indices returned by getAllSeriesIndicesFiltered, shared by initDataLabel and
     * initFor3S.
     */
    private int[] seriess;
    private boolean showDataTable;
    private boolean showLD;
    private boolean showSAxisGrid;
    private boolean showSSubAxisGrid;
    private boolean showSeriesAxis;
    private boolean showSubXAxis;
    private boolean showSubYAxis;
    private boolean showXAxisGrid;
    private boolean showXAxisGrid_1;
    private boolean showXSubAxisGrid;
    private boolean showXSubAxisGrid_1;
    private boolean showYAxisGrid;
    private boolean showYAxisGrid_1;
    private boolean showYSubAxisGrid;
    private boolean showYSubAxisGrid_1;
    /**
     * When true, setSeriesRanges rebuilds series onto the working row itself and skips resetting
     * the type attributes for a chart that has no backup row.
     */
    protected boolean useTemplet;
    /**
     * Row of the backup chart in srcSheet; -1 means no row, as for a chart that does not exist
     * yet.
     */
    protected int srcChartRow;
    /**
     * Row of the working chart in decSheet that every setter edits; isSelectedValid and
     * setSeriesRanges may replace it with a freshly created row.
     */
    public int decChartRow;
    /**
     * Second copy of the working row made in the same sheet, refreshed each time decChartRow is
     * recreated.
     */
    protected int tempChartRow;
    /**
     * Category type of the single series edited when dialogType is 6; -1 otherwise.
     */
    private int seriesSubType;
    /**
     * Series orientation, kept equal to bit 8 of attribute -197 on the working row.
     */
    protected boolean isRow;
    private String titleString;
    private String xAxis0String;
    private String xAxis1String;
    private String yAxis0String;
    private String yAxis1string;
    private String seriesAxisString;
    protected String rangeString;
    private boolean showPrimXAxis;
    private boolean showPrimYAxis;
    private boolean enablePrimXAxis;
    private boolean enablePrimYAxis;
    private boolean enableSubXAxis;
    private boolean enableSubYAxis;
    private boolean showLegend;
    private int legendPosition;
    private boolean showTableKey;
    private String dataLabelSeparator;
    private float widthScale;
    private float heightScale;
    private float xScale;
    private float yScale;
    /**
     * -1 when there is no visible series, 0 when the data fits, 3 when a type 9 chart has the
     * wrong number of series for its subtype, and 1 when a type 8 chart has one series with
     * neither values nor a value range.
     */
    protected int changeType_error;
    /**
     * Series edited when dialogType is 6, derived from the chart's data index; -1 otherwise.
     */
    protected int seriesIndex;
    private int count;
    /**
     * Result of getNextSeriesValue for the working row; above 1, initAxisExit inspects primary and
     * secondary series groups separately and setSeriesRanges may build as type 0.
     */
    public int viewNum;
    /**
     * Set to viewNum - 1 by initAxisExit when there is no secondary series group; -1 otherwise.
     */
    protected int showInSubArrayIndex;
    /**
     * True when the chart passed to the dialog constructor has at least one shape in its own shape
     * model.
     */
    private boolean isShapeExisted;
    private EditorController mediator;
    /**
     * Shape that hosts an existing floating chart, or the shape created by setChartLocationInSheet
     * for a new one.
     */
    private ShapeObject solidObject;
    /**
     * Worksheet the dialog was opened on; setChartLocationInCell may switch it to the target
     * sheet.
     */
    protected Worksheet chartSheet;
    private String sheetName;
    /**
     * Sheet holding the working row; for dialog types 0, 1 and 6 this is the auxiliary sheet with
     * the chart sheet's ID.
     */
    public DoorsSheet decSheet;
    /**
     * Sheet holding the backup row, and the sheet that the location methods write the final chart
     * into.
     */
    protected DoorsSheet srcSheet;
    /**
     * Dialog mode: 0, 1 and 6 edit a copy in the auxiliary sheet, 4 is the new chart wizard, and
     * 0, 2 and 4 load the options page data.
     */
    protected int dialogType;
    /**
     * Preview chart drawn from decSheet/decChartRow; isSelectedValid replaces it with a new VChart
     * marked as a dialog chart.
     */
    protected VChart dialogChart;
    protected VChart viewChart;
    /**
     * SeriesSource objects of the working row (object kind 720896); null when no source range is
     * set.
     */
    private Object[] sourceArray;
    /**
     * Series objects of the working row (object kind 655360), one per source after a build.
     */
    private Object[] seriesArray;
    /**
     * Sheet whose cells feed the series; setSeriesRanges replaces it with the sheet named in the
     * new range text.
     */
    protected Worksheet sourceSheet;
    /**
     * Where the edited chart lives: 0 a floating shape reached through solidObject, 1 the value of
     * the active cell, 2 the book-level chart of a chart sheet.
     */
    private int dataType;
    /**
     * Title object in slot 0 of kind 786432; a Text when its doors type is 4325376, a
     * TextObjectEditor when it is 3670016.
     */
    private AbstractDoorsObject chartTitle;
    private AbstractDoorsObject xTitle;
    private AbstractDoorsObject y1Title;
    private AbstractDoorsObject y2Title;
    /**
     * Chart category type, stored packed with the subtype as (type << 16) + subType in attribute
     * 16209.
     */
    protected int chartType;
    protected int chartSubType;
    private int seriesType;
    /**
     * Row in decSheet holding sourceArray; its number is written into chart attribute 16208.
     */
    private int sourceRow;
    /**
     * Row in decSheet holding seriesArray; its number is written into chart attribute 16203.
     */
    private int seriesRow;
    private String binderAbsName;
    /**
     * Application type from MainApp; 0 allows a chart to be moved to another or a new sheet by
     * name.
     */
    protected int applicationType;

    /**
     * Opens the dialog model without a graphics mediator; the mediator is needed only when a
     * floating chart is removed from its view.
     */
    public ChartWizardModel(int dialogType, Worksheet sheet, VChart chart,
            int dataType, ShapeObject mSolidObject) {
        this(dialogType, sheet, chart, dataType, mSolidObject, null);
    }

    /**
     * Builds the model for an existing chart: copies its row into a working and a backup row, then
     * reads sources, titles, types, labels and, for dialog types 0, 2 and 4, the options page
     * state.
     */
    public ChartWizardModel(int dialogType, Worksheet sheet, VChart chart,
            int dataType, ShapeObject mSolidObject, GraphicsMediator mediator) {
        // Field defaults, repeated in every constructor: -1 rows mean no row yet, -1 scales mean
        // unset, and legend position 4 is the starting value.
        srcChartRow = -1;
        decChartRow = -1;
        tempChartRow = -1;
        seriesSubType = -1;
        isRow = true;
        titleString = "";
        xAxis0String = "";
        xAxis1String = "";
        yAxis0String = "";
        yAxis1string = "";
        seriesAxisString = "";
        rangeString = "";
        showPrimXAxis = true;
        showPrimYAxis = true;
        enablePrimXAxis = true;
        enablePrimYAxis = true;
        enableSubXAxis = true;
        enableSubYAxis = true;
        showLegend = true;
        legendPosition = 4;
        showTableKey = true;
        dataLabelSeparator = "";
        widthScale = -1f;
        heightScale = -1f;
        xScale = -1f;
        yScale = -1f;
        changeType_error = 0;
        seriesIndex = -1;
        count = 0;
        viewNum = 1;
        showInSubArrayIndex = -1;
        //是否存在shapeObject
        ShapeObject[] shapes = chart.getChartShapeModel().getCurrentObjects();
        // isShapeExisted becomes true only for a non-null, non-empty array of current objects; it
        // stays false otherwise.
        if (shapes != null) {
            int length = shapes.length;
            if (shapes != null && length > 0) {
                isShapeExisted = true;
            }
        }

        // May be null when the four-argument constructor is used.
        this.mediator = mediator;
        solidObject = mSolidObject;

        chartSheet = sheet;
        sheetName = chartSheet.getName();

        // For dialog types other than 0, 1 and 6 the dialog edits the live chart row directly
        // (decSheet is chart.isheet, dialogChart is the chart itself) and the auxiliary sheet
        // receives the backup copy.
        if (dialogType != 0 && dialogType != 6 && dialogType != 1) {
            decSheet = chart.isheet;
            srcSheet = DoorsRegistry.getAuxBinder(decSheet.getParent()).obtainSheet(decSheet.getID());
            decChartRow = chart.chartIndex;
            // copyRow with a target row of -1 creates a new row and returns its index; the flag
            // 33554432 is passed on every row copy in this class.
            srcChartRow = AttrUtil.copyRow(decSheet, decChartRow, srcSheet, srcChartRow, 33554432);
            // A further copy inside the backup sheet becomes tempChartRow.
            tempChartRow = AttrUtil.copyRow(srcSheet, srcChartRow, srcSheet, -1, 33554432);
            // Text boxes are cloned after the row copy so the backup row carries the same text
            // boxes as the live one.
            ChartCommage.cloneTextBox(decSheet, decChartRow, srcSheet, srcChartRow);
            this.dialogType = dialogType;
            dialogChart = chart;
        } else {
            // For dialog types 0, 1 and 6 the roles flip: the chart's own row is the backup and
            // the dialog edits a copy in the auxiliary sheet, drawn by a new preview VChart while
            // viewChart keeps the original.
            srcSheet = chart.isheet;
            decSheet = DoorsRegistry.getAuxBinder(srcSheet.getParent()).obtainSheet(srcSheet.getID());
            srcChartRow = chart.chartIndex;
            decChartRow = AttrUtil.copyRow(srcSheet, srcChartRow, decSheet, decChartRow, 33554432);
            tempChartRow = AttrUtil.copyRow(decSheet, decChartRow, decSheet, -1, 33554432);
            ChartCommage.cloneTextBox(srcSheet, srcChartRow, decSheet, decChartRow);
            dialogChart = new VChart(decSheet, decChartRow);
            this.dialogType = dialogType;
            viewChart = chart;
        }

        // sourceArray must be loaded before isSeriesEmpty, which reads it and counts hidden ranges
        // through ChartUtils.
        sourceArray = ChartDataUtils.getObjectsOfType(decSheet, decChartRow, 720896);

        changeType_error = !isSeriesEmpty() ? 0 : -1;

        seriesArray = ChartDataUtils.getObjectsOfType(decSheet, decChartRow, 655360);
        // The source sheet is resolved from the chart's original row, so it is the same for both
        // dialog branches.
        sourceSheet = ChartDataUtils.getSourceSheet(chart.isheet, chart.chartIndex);

        viewNum = ChartAttrUtil.getNextSeriesValue(decSheet, decChartRow);

        this.dataType = dataType;

        // 图表的标题
        chartTitle = ChartDataUtils.getChartObjectAt(decSheet, decChartRow, 786432, 0);
        // The stored title text ends with the "\n" that setChartTitle appends, so the last
        // character is cut: "Sales\n" becomes "Sales".
        if (chartTitle != null) {
            String tmp;
            if (chartTitle.getDoorsObjectType() == 4325376) {
                tmp = String.valueOf(((Text) chartTitle).getText());
                titleString = tmp;
                titleString = tmp.substring(0, tmp.length() - 1);
            } else if (chartTitle.getDoorsObjectType() == 3670016) {
                tmp = ((TextObjectEditor) chartTitle).getTextString();
                titleString = tmp;
                if (tmp == null) {
                    titleString = "";
                } else {
                    titleString = tmp.substring(0, tmp.length() - 1);
                }
            }
        }

        // x,y,y2
        xTitle = ChartDataUtils.getChartObjectAt(decSheet, decChartRow, 786432, 1);
        // Axis title objects sit in slots 1, 2 and 4 of kind 786432; initOption reads them again
        // together with slot 9.
        y1Title = ChartDataUtils.getChartObjectAt(decSheet, decChartRow, 786432, 2);
        y2Title = ChartDataUtils.getChartObjectAt(decSheet, decChartRow, 786432, 4);

        // Snapshots the label option words before any edit so later steps can compare against
        // them.
        initDataLabel();

        // type in the high 16 bits, sub type in the low 16 bits
        int others = ChartAttrUtil.readIntSimple(decSheet, decChartRow, 196608, 16209);
        // For example others = 0x00090002 gives chartType 9 and chartSubType 2.
        chartType = others >> 16;
        chartSubType = others & 0xffff;

        // Dialog type 6 edits one series: the high 16 bits of the data index minus 1 give its
        // index, so 0x00030000 selects series 2.
        if (dialogType == 6) {
            seriesIndex = (chart.getDataIndex() >> 16) - 1;

            int tmp = ChartAttrUtil.readIntOthersFlag(decSheet, decChartRow,
                    655360, seriesIndex, 16243, false);
            // Integer.MAX_VALUE means the series has no own type (attribute 16243), so it takes
            // the chart's type and subtype.
            if (tmp == Integer.MAX_VALUE) {
                seriesType = chartType;
                seriesSubType = chartSubType;
            } else {
                seriesType = tmp >> 16;
                seriesSubType = tmp & 0xffff;
            }
        }

        // The clamping runs after the series type is read, so seriesType and seriesSubType keep
        // the raw values.
        if (SeriesRangeBuilder.isInvalidChartType(chartType)) {
            chartType = 0;
        }

        if (SeriesRangeBuilder.isUnsupportedSubType(chartType, chartSubType)) {
            chartSubType = 0;
        }

        // Row numbers of the stored source and series arrays, used later by setSeriesRanges when
        // it clears or replaces them.
        sourceRow = ChartAttrUtil.findSubObjectRow(decSheet, decChartRow, 720896);
        seriesRow = ChartAttrUtil.findSubObjectRow(decSheet, decChartRow, 655360);
        // initSource needs decChartRow, sourceSheet and chartSheet already set.
        initSource();
        // Only dialog types 2, 0 and 4 load the titles, grids, legend, axis and data label state
        // of the options page.
        if (dialogType == 2 || dialogType == 0 || dialogType == 4) {
            initOption();
        }
    }

    /**
     * Wraps an existing chart row without copying it; chartSheet, sourceSheet, srcSheet and
     * dialogChart stay null, so only members that read decSheet/decChartRow have their state.
     */
    public ChartWizardModel(DoorsSheet sheet, int row) {
        srcChartRow = -1;
        decChartRow = -1;
        tempChartRow = -1;
        seriesSubType = -1;
        isRow = true;
        titleString = "";
        xAxis0String = "";
        xAxis1String = "";
        yAxis0String = "";
        yAxis1string = "";
        seriesAxisString = "";
        rangeString = "";
        showPrimXAxis = true;
        showPrimYAxis = true;
        enablePrimXAxis = true;
        enablePrimYAxis = true;
        enableSubXAxis = true;
        enableSubYAxis = true;
        showLegend = true;
        legendPosition = 4;
        showTableKey = true;
        dataLabelSeparator = "";
        widthScale = -1f;
        heightScale = -1f;
        xScale = -1f;
        yScale = -1f;
        changeType_error = 0;
        seriesIndex = -1;
        count = 0;
        viewNum = 1;
        showInSubArrayIndex = -1;

        decSheet = sheet;
        decChartRow = row;
        // Same packing as the main constructor, type in the high 16 bits.
        int others = ChartAttrUtil.readIntSimple(sheet, row, 196608, 16209);
        chartType = others >> 16;
        chartSubType = others & 0xffff;

        sourceArray = ChartDataUtils.getObjectsOfType(sheet, row, 720896);
        seriesArray = ChartDataUtils.getObjectsOfType(sheet, row, 655360);
    }

    /**
     * dataType ends as 2 for a list chart or when SheetOptions.isDoorsAutoHide() is false, and 0
     * otherwise.
     */
    public ChartWizardModel(Worksheet sheet, boolean isListChart) {
        this(sheet, false, isListChart, null);
        dataType = isListChart || !SheetOptions.isDoorsAutoHide() ? 2 : 0;
    }

    /**
     * Prepares the new chart wizard: no chart row exists yet, so decChartRow stays -1 until
     * isSelectedValid creates one from the selected ranges.
     */
    public ChartWizardModel(Worksheet sheet, boolean hideDialog,
            boolean isListChart, ShapeObject mSolidObject) {
        srcChartRow = -1;
        decChartRow = -1;
        tempChartRow = -1;
        seriesSubType = -1;
        isRow = true;
        titleString = "";
        xAxis0String = "";
        xAxis1String = "";
        yAxis0String = "";
        yAxis1string = "";
        seriesAxisString = "";
        rangeString = "";
        showPrimXAxis = true;
        showPrimYAxis = true;
        enablePrimXAxis = true;
        enablePrimYAxis = true;
        enableSubXAxis = true;
        enableSubYAxis = true;
        showLegend = true;
        legendPosition = 4;
        showTableKey = true;
        dataLabelSeparator = "";
        widthScale = -1f;
        heightScale = -1f;
        xScale = -1f;
        yScale = -1f;
        changeType_error = 0;
        seriesIndex = -1;
        count = 0;
        viewNum = 1;
        showInSubArrayIndex = -1;

        solidObject = mSolidObject;

        chartSheet = sheet;
        sourceSheet = chartSheet;
        // The backup sheet is the chart sheet's auxiliary sheet, and the working sheet is the
        // auxiliary binder's sheet with the same ID.
        srcSheet = chartSheet.getAuxSheet();
        decSheet = DoorsRegistry.getAuxBinder(chartSheet.getParent()).obtainSheet(srcSheet.getID());
        binderAbsName = chartSheet.getParent().getBookName();
        sheetName = chartSheet.getName();
        applicationType = MainApp.getInstance().getAppType();

        // Forced to 4, which createChart, initOption and setChartLocationAsSheet treat as a new
        // chart.
        dialogType = 4;

        // With the dialog shown, the book clipboard is cleared and the active table receives pivot
        // request 5 with the sheet ID before dataType is chosen.
        if (!hideDialog) {
            chartSheet.getBook().clearClipboard();
            MainApp.getInstance().getActiveTable().getPivotValue(5, ColorUtil.valueOf(chartSheet.getID()));
            dataType = isListChart || !SheetOptions.isDoorsAutoHide() ? 2 : 0;
        }

        // Taken from the active application rather than from a parameter, unlike the dialog
        // constructor.
        mediator = MainApp.getInstance().getActiveMediator();

        MainApp.getInstance().getMainControl().getSsMainControl().setStatus("\u5c31\u7eea");
    }

    /**
     * Keeps the chart title in step with a new source: a one-source or type 3 chart whose title
     * bit 0 of -187 is set takes its first series name as title, while a chart with several series
     * drops such a title.
     */
    private void changeChartTitle() {
        Object[] array = sourceArray;
        // Nothing is done before any source exists.
        if (array == null) {
            return;
        }

        int len = array.length;

        chartTitle = ChartDataUtils.getChartObjectAt(decSheet, decChartRow, 786432, 0);
        // A TextObjectEditor title is left untouched and titleString is not refreshed.
        if (chartTitle != null && chartTitle.getDoorsObjectType() == 3670016) {
            return;
        }

        // The else branch runs only when (one source or chart type 3) and bit 0 of -187 is set;
        // setChartTitle sets that bit for names taken from a series and setLayoutTitleMode clears
        // it.
        if (len != 1 && chartType != 3
                || !ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrStored(decSheet, decChartRow,
                        786432, 0, -187), 0)) {
            if (ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrStored(decSheet, decChartRow,
                    786432, 0, -187), 0)) {
                chartTitle = null;
                titleString = "";
                // The title flag is read before the object is removed and written back afterwards,
                // so a set flag survives the removal when it held a value.
                int titleFlag = ChartAttrUtil.readIntAttrNoStore(decSheet, decChartRow,
                        786432, 0, -187, false);
                ChartDataUtils.removeObject(decSheet, decChartRow, 786432, 0);
                if (titleFlag != Integer.MAX_VALUE) {
                    ChartAttrUtil.setIntAttrWithDefaults(decSheet, decChartRow, 786432, 0, -187, titleFlag);
                }
            }
        } else {
            // 单系列或饼图时, 以系列名作为图表标题
            int nameFlag = AttrUtil.getInt(((SeriesSource) sourceArray[0]).getOthers(), 16240);
            // Bit 0 of attribute 16240 clear means the series name is a literal string in
            // attribute 32758; otherwise it comes from the cell range found with key 16236.
            String serName;
            MultiRange range;
            if (nameFlag != Integer.MAX_VALUE && (nameFlag & 1) == 0) {
                serName = (String) AttrUtil.getObject(((SeriesSource) sourceArray[0]).getOthers(),
                        32758, decSheet);
                range = null;
            } else {
                range = SeriesRangeBuilder.findSeriesRange((SeriesSource) sourceArray[0],
                        16236, decSheet, decChartRow);
                serName = null;
            }

            // With neither a literal name nor a name range, the title is removed from the working
            // row and from the preview.
            if (serName == null && range == null) {
                chartTitle = null;
                titleString = "";
                dialogChart.disposeTitle();
                ChartDataUtils.removeObject(decSheet, decChartRow, 786432, 0);
                return;
            }

            // The title text itself is read through ChartSeriesData.getSeriesName for the first
            // Series object, not from serName or range.
            String title = ChartSeriesData.getSeriesName(decSheet,
                    decChartRow, ((Series) seriesArray[0]).getIndex());
            if (title != null) {
                setChartTitle(title, true);
            }
        }

        // Re-reads the title object so titleString matches what is now stored, minus the trailing
        // line break.
        if (chartTitle != null) {
            String tmp;
            if (chartTitle.getDoorsObjectType() == 4325376) {
                tmp = String.valueOf(((Text) chartTitle).getText());
                titleString = tmp;
                titleString = tmp.substring(0, tmp.length() - 1);
                return;
            }
            if (chartTitle.getDoorsObjectType() != 3670016) {
                return;
            }
            tmp = ((TextObjectEditor) chartTitle).getTextString();
            titleString = tmp;
            if (tmp != null) {
                titleString = tmp.substring(0, tmp.length() - 1);
                return;
            }
        }
        // Reached when there is no title or a TextObjectEditor returns null text.
        titleString = "";
    }

    /**
     * Counts sources whose ranges are not hidden: four sources with one hidden range give 3.
     */
    private int getSourceSize() {
        Object[] array = sourceArray;

        if (array == null || array.length == 0) {
            return 0;
        }

        int len = array.length;
        int size = len;
        for (int i = 0; i < len; i++) {
            if (ChartUtils.isSourceRangeHidden(decSheet, decChartRow,
                    (SeriesSource) array[i])) {
                --size;
            }
        }
        return size;
    }

    /**
     * Reads the display bits of attribute -197 (2 data table, 3 legend, 4 and 5 primary X and Y, 6
     * and 7 secondary X and Y, 9 series axis) and works out which axis options the dialog may
     * enable.
     */
    private void initAxisExit() {

        int flag = ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, -197);

        showDataTable = ChartAttrUtil.isBitSet(flag, 2);
        showLegend = ChartAttrUtil.isBitSet(flag, 3);

        showPrimXAxis = ChartAttrUtil.isBitSet(flag, 4);
        showPrimYAxis = ChartAttrUtil.isBitSet(flag, 5);
        showSubXAxis = ChartAttrUtil.isBitSet(flag, 6);
        showSubYAxis = ChartAttrUtil.isBitSet(flag, 7);

        showSeriesAxis = ChartAttrUtil.isBitSet(flag, 9);

        // All four enable flags start true, and stay true when there are no sources or series.
        enableSubXAxis = true;
        enableSubYAxis = true;

        enablePrimXAxis = true;
        enablePrimYAxis = true;

        if (sourceArray == null || sourceArray.length == 0) {
            return;
        }

        if (seriesArray == null || seriesArray.length == 0) {
            return;
        }
        // viewNum is read again because sources may have changed since the constructor.
        viewNum = ChartAttrUtil.getNextSeriesValue(decSheet, decChartRow);
        // More than one series group: primary and secondary groups are checked on their own
        // category types.
        if (viewNum > 1) {

            // Indices of the series in the primary group, ordered by ChartDataUtils.
            final int[] priIndex = ChartDataUtils.getSeriesIndicesOrdered(decSheet, decChartRow, true, false, false);

            // Each later series' order value 16242 is compared with the first one's, and the last
            // index with a lower value is kept; with none lower the first series is used.
            int tempSeriesOrder = ChartAttrUtil.readIntOthers(decSheet,
                    decChartRow, 655360, priIndex[0], 16242);
            int tempMixSeriesIndex = priIndex[0];
            for (int i = 1; i < priIndex.length; i++) {
                if (tempSeriesOrder > ChartAttrUtil.readIntOthers(decSheet, decChartRow, 655360, priIndex[i], 16242)) {
                    tempMixSeriesIndex = priIndex[i];
                }
            }

            // The high 16 bits of the category index give the category type of that series' group.
            int seriesChartType = ChartAttrUtil.getCategoryIndex(decSheet, decChartRow, tempMixSeriesIndex) >> 16;

            // Types 7, 6 and 3 disable the primary X axis; the primary Y axis stays enabled only
            // for type 7.
            if (seriesChartType == 7 || seriesChartType == 6 || seriesChartType == 3) {
                enablePrimYAxis = seriesChartType == 7;
                enablePrimXAxis = false;
            }

            int maxSeriesOrder = ChartAttrUtil.readIntOthers(decSheet, decChartRow, 655360, priIndex[0], 16242);
            for (int i = 1; i < priIndex.length; i++) {
                if (maxSeriesOrder < ChartAttrUtil.readIntOthers(decSheet, decChartRow, 655360, priIndex[i], 16242)) {
                    int maxSeriesIndex = priIndex[i];
                }
            }

            // Indices of the series in the secondary group; null means there is none.
            final int[] subIndex = ChartDataUtils.getSeriesIndicesOrdered(decSheet, decChartRow, false, false, false);

            // Without a secondary group the secondary flags copy the primary ones, and the early
            // return keeps enableSubXAxis from being cleared at the end.
            if (subIndex == null) {
                showInSubArrayIndex = viewNum - 1;
                enableSubYAxis = enablePrimYAxis;
                enableSubXAxis = enablePrimXAxis;
                return;
            }

            // The same lower-order selection as for the primary group picks the secondary series
            // whose type is checked.
            int subTempOrder = ChartAttrUtil.readIntOthers(decSheet, decChartRow, 655360, subIndex[0], 16242);

            int subMinSeriesIndex = subIndex[0];

            for (int i = 1; i < subIndex.length; i++) {
                if (subTempOrder > ChartAttrUtil.readIntOthers(decSheet, decChartRow, 655360, subIndex[i], 16242)) {
                    subMinSeriesIndex = subIndex[i];
                }
            }

            // An unset series type (Integer.MAX_VALUE) falls back to the chart type in attribute
            // 16209.
            int subType = ChartAttrUtil.readIntOthersFlag(decSheet, decChartRow,
                    655360, subMinSeriesIndex, 16243, false);

            int subSeriesChartType = (subType == Integer.MAX_VALUE
                    ? ChartAttrUtil.readIntSimple(decSheet, decChartRow, 196608, 16209) : subType) >> 16;
            // Secondary groups of other types keep both secondary axes enabled.
            if (subSeriesChartType != 7 && subSeriesChartType != 6 && subSeriesChartType != 3) {
                return;
            }
            // Only type 7 keeps the secondary Y axis; falling through, the secondary X axis is
            // disabled below.
            enableSubYAxis = subSeriesChartType == 7;
        } else {
            // One series group: the primary axes follow the chart type, and the secondary Y and X
            // axes are both disabled.
            int chartTypeActive = ChartAttrUtil.readIntSimple(decSheet, decChartRow, 196608, 16209) >> 16;
            if (chartTypeActive == 7 || chartTypeActive == 6 || chartTypeActive == 3) {
                enablePrimYAxis = chartTypeActive == 7;

                enablePrimXAxis = false;
            }

            enableSubYAxis = false;
        }
        enableSubXAxis = false;
    }

    /**
     * Records the label option word of the chart, each series and each data point in backChart,
     * backSeries and backPoints before the dialog changes them.
     */
    private void initDataLabel() {
        backPoints = null;
        backSeries = null;

        // The chart word is read from object kind 196608 at attribute -134 in group 31; series use
        // kind 655360 and points kind 327680.
        backChart = ChartAttrUtil.readIntAttrWithRow(decSheet, decChartRow, 196608, 31, -134);
        seriess = ChartDataUtils.getAllSeriesIndicesFiltered(decSheet, decChartRow);

        // backSeries is created only when series exist, so it stays null for a chart without
        // series.
        if (seriess != null && seriess.length > 0) {
            final int len = seriess.length;
            backSeries = new int[len];

            for (int i = 0; i < len; ++i) {
                backSeries[i] = ChartAttrUtil.readIntAttrFull(decSheet,
                        decChartRow, 655360, seriess[i], 31, -134);
            }
        }

        // Point indices are taken after the series so both arrays come from the same working row.
        points = ChartDataUtils.getDataPointIndices(decSheet, decChartRow);

        if (points != null && points.length > 0) {
            final int len = points.length;
            backPoints = new int[len];
            for (int i = 0; i < len; ++i) {
                backPoints[i] = ChartAttrUtil.readIntAttrFull(decSheet,
                        decChartRow, 327680, points[i], 31, -134);
            }
        }
    }

    // 初始化选项页的数据
    private void initOption() {
        // Loads options page state: the four axis title texts (slots 1, 2, 4 and 9), grid bits,
        // legend position, table key, legend overlap, axis enables and data labels, and for dialog
        // type 4 applies new chart defaults.
        xTitle = ChartDataUtils.getChartObjectAt(decSheet, decChartRow, 786432, 1);
        if (xTitle != null) {
            String tmp;
            if (xTitle.getDoorsObjectType() == 4325376) {
                tmp = String.valueOf(((Text) xTitle).getText());
                xAxis0String = tmp;
                xAxis0String = tmp.substring(0, tmp.length() - 1);
            } else if (xTitle.getDoorsObjectType() == 3670016) {
                tmp = ((TextObjectEditor) xTitle).getTextString();
                xAxis0String = tmp;
                if (tmp == null) {
                    xAxis0String = "";
                } else {
                    xAxis0String = tmp.substring(0, tmp.length() - 1);
                }
            }
        } else {
            xAxis0String = "";
        }

        // Same pattern as the X title: the trailing line break is cut and a missing object gives
        // "".
        y1Title = ChartDataUtils.getChartObjectAt(decSheet, decChartRow, 786432, 2);
        if (y1Title != null) {
            String tmp;
            if (y1Title.getDoorsObjectType() == 4325376) {
                tmp = String.valueOf(((Text) y1Title).getText());
                yAxis0String = tmp;
                yAxis0String = tmp.substring(0, tmp.length() - 1);
            } else if (y1Title.getDoorsObjectType() == 3670016) {
                tmp = ((TextObjectEditor) y1Title).getTextString();
                yAxis0String = tmp;
                if (tmp == null) {
                    yAxis0String = "";
                } else {
                    yAxis0String = tmp.substring(0, tmp.length() - 1);
                }
            }
        } else {
            yAxis0String = "";
        }

        // The secondary Y title in slot 4 fills yAxis1string; xAxis1String is not read here.
        y2Title = ChartDataUtils.getChartObjectAt(decSheet, decChartRow, 786432, 4);
        if (y2Title != null) {
            String tmp;
            if (y2Title.getDoorsObjectType() == 4325376) {
                tmp = String.valueOf(((Text) y2Title).getText());
                yAxis1string = tmp;
                yAxis1string = tmp.substring(0, tmp.length() - 1);
            } else if (y2Title.getDoorsObjectType() == 3670016) {
                tmp = ((TextObjectEditor) y2Title).getTextString();
                yAxis1string = tmp;
                if (tmp == null) {
                    yAxis1string = "";
                } else {
                    yAxis1string = tmp.substring(0, tmp.length() - 1);
                }
            }
        } else {
            yAxis1string = "";
        }

        // Slot 9 fills seriesAxisString and the seriesTitle field.
        seriesTitle = ChartDataUtils.getChartObjectAt(decSheet, decChartRow, 786432, 9);
        if (seriesTitle != null) {
            String tmp;
            if (seriesTitle.getDoorsObjectType() == 4325376) {
                tmp = String.valueOf(((Text) seriesTitle).getText());
                seriesAxisString = tmp;
                seriesAxisString = tmp.substring(0, tmp.length() - 1);
            } else if (seriesTitle.getDoorsObjectType() == 3670016) {
                tmp = ((TextObjectEditor) seriesTitle).getTextString();
                seriesAxisString = tmp;
                if (tmp == null) {
                    seriesAxisString = "";
                } else {
                    seriesAxisString = tmp.substring(0, tmp.length() - 1);
                }
            }
        } else {
            seriesAxisString = "";
        }

        // 网格线
        int others = ChartAttrUtil.readIntAttrStored(decSheet, decChartRow, 131072, 0, -190);
        // Grid flags come from attribute -190 of the axis objects 0, 1, 4, 2 and 3 in that order;
        // bit 1 feeds each show*AxisGrid field and bit 6 each show*SubAxisGrid field.
        showXAxisGrid = ChartAttrUtil.isBitSet(others, 1);
        showXSubAxisGrid = ChartAttrUtil.isBitSet(others, 6);

        others = ChartAttrUtil.readIntAttrStored(decSheet, decChartRow, 131072, 1, -190);
        showYAxisGrid = ChartAttrUtil.isBitSet(others, 1);
        showYSubAxisGrid = ChartAttrUtil.isBitSet(others, 6);

        others = ChartAttrUtil.readIntAttrStored(decSheet, decChartRow, 131072, 4, -190);
        showSAxisGrid = ChartAttrUtil.isBitSet(others, 1);
        showSSubAxisGrid = ChartAttrUtil.isBitSet(others, 6);

        others = ChartAttrUtil.readIntAttrStored(decSheet, decChartRow, 131072, 2, -190);
        showXAxisGrid_1 = ChartAttrUtil.isBitSet(others, 1);
        showXSubAxisGrid_1 = ChartAttrUtil.isBitSet(others, 6);

        others = ChartAttrUtil.readIntAttrStored(decSheet, decChartRow, 131072, 3, -190);
        showYAxisGrid_1 = ChartAttrUtil.isBitSet(others, 1);
        showYSubAxisGrid_1 = ChartAttrUtil.isBitSet(others, 6);

        // 图例
        if (ChartAttrUtil.readFloatSimple(decSheet, decChartRow, 458752, 16221) == -1.0f
                && ChartAttrUtil.readFloatSimple(decSheet, decChartRow, 458752, 16222) == -1.0f
                && ChartAttrUtil.readFloatSimple(decSheet, decChartRow, 458752, 16223) == -1.0f
                && ChartAttrUtil.readFloatSimple(decSheet, decChartRow, 458752, 16224) == -1.0f) {
            // When all four legend geometry floats 16221 to 16224 are -1 the position comes from
            // attribute 16220; any other value marks the legend as moved and reports position 0.
            legendPosition = ChartAttrUtil.readIntSimple(decSheet, decChartRow, 458752, 16220);
        } else {
            legendIsMoved = true;
            legendPosition = 0;
        }

        // Bit 0 of attribute -192 on object kind 393216 controls the table key.
        showTableKey = ChartAttrUtil.isBitSet(
                ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 393216, -192), 0);

        // Any value of 16628 other than 1 reads as no overlap.
        isLegendOver = ChartAttrUtil.readIntSimple(decSheet, decChartRow, 458752, 16628) == 1;

        // initAxisExit and initFor3S run after the titles so they see the current sources and
        // series.
        initAxisExit();
        initFor3S();

        // The new chart wizard resets title layout to mode 0, which creates a default title, and
        // sets the two-axis system value to 0.
        if (dialogType == 4) {
            setLayoutTitleMode(0);

            AxisSystemUtil.setTwoAxisSystem(decSheet, decChartRow, 0);

            // The preset writes need at least two series; with one or none the legend is hidden
            // instead.
            if (seriesArray != null && seriesArray.length > 1) {
                // Chart type 9 gets fixed attribute values on series 2 when subtype 0 has 3
                // series, or on series 3 when subtype 2 has 4 series.
                if (chartType == 9) {
                    if (chartSubType == 0 && seriesArray.length == 3) {
                        ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 655360, 2, 30, -163, 2);
                        ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 655360, 2, 30, -162, 6);
                        ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 655360, 2, 30, -161, 3);
                    }
                    if (chartSubType == 2 && seriesArray.length == 4) {
                        ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 655360, 3, 30, -163, 2);
                        ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 655360, 3, 30, -162, 6);
                    }
                }
            } else {
                // Clearing bit 3 of -197 hides the legend in the stored row as well as in
                // showLegend.
                showLegend = false;
                int flag = ChartAttrUtil.setBitFlag(
                        ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, -197), false, 3);
                ChartAttrUtil.setIntAttrSimple(decSheet, decChartRow, 196608, -197, flag);
            }
        }
    }

    /**
     * Rebuilds seriesNames for the visible series, in the order of getNonHiddenSeriesIndices,
     * using name mode 2.
     */
    private void initSeriesNameString() {
        Object[] array = sourceArray;

        if (array == null || array.length == 0) {
            seriesNames = null;
            return;
        }

        if (seriesArray == null || seriesArray.length == 0) {
            seriesNames = null;
            return;
        }

        // With no visible series the array is dropped rather than sized to zero.
        int seriesCount = ChartAttrUtil.countVisibleSeries(decSheet, decChartRow);

        if (seriesCount <= 0) {
            seriesNames = null;
            return;
        }

        // An array of the right length is reused, so its contents are overwritten in place.
        if (seriesNames == null || seriesNames.length != seriesCount) {
            seriesNames = new String[seriesCount];
        }

        // Requires at least seriesCount entries in the returned indices.
        int[] indices = ChartDataUtils.getNonHiddenSeriesIndices(decSheet, decChartRow);

        for (int i = 0; i < seriesCount; ++i) {
            seriesNames[i] = ChartSeriesData.getSeriesNameWithMode(decSheet, decChartRow, indices[i], 2);
        }
    }

    /**
     * Reads the data source page state: orientation from bit 8 of -197, series names, the range
     * text and whether the range can be shown as one merged range.
     */
    private void initSource() {
        binderAbsName = chartSheet.getParent().getBookName();
        applicationType = MainApp.getInstance().getAppType();

        // Bit 8 set means series are laid out by row.
        isRow = ChartAttrUtil.isBitSet(
                ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, -197), 8);
        initSeriesNameString();

        // rangeString keeps "" when the source sheet could not be resolved.
        if (sourceSheet != null) {
            rangeString = SeriesRangeBuilder.getChartText(decSheet, decChartRow);
        }
        // isRange is cleared when the range text is empty, even if the series could be merged.
        isRange = SeriesRangeBuilder.canMergeSeries(isRow, decSheet, sourceSheet, decChartRow);
        if (isRange && rangeString.equals("")) {
            isRange = false;
        }
    }

    protected boolean canAddSheet() {
        return chartSheet.getBook().canAddSheet();
    }

    /**
     * Creates the chart with the current type and subtype, at position chartPos and with no
     * explicit sheet name or cell.
     */
    public void createChart(int chartPos) {
        createChart(chartType, chartSubType, chartPos, null, null);
    }

    /**
     * Validates the selection, checks type 9 series counts, applies new chart defaults and places
     * the chart: chartPos 2 on a chart sheet, 0 as a floating shape on a sheet, anything else in
     * the given cell.
     */
    public void createChart(int chartType_t, int chartSubType_t, int chartPos,
                            String sheetName, CellAddress task_cellAddress) {
        // Unknown types and unsupported subtypes fall back to 0 before validation, so the chart is
        // built with the clamped values.
        if (SeriesRangeBuilder.isInvalidChartType(chartType_t)) {
            chartType_t = 0;
        }

        if (SeriesRangeBuilder.isUnsupportedSubType(chartType_t, chartSubType_t)) {
            chartSubType_t = 0;
        }

        chartType = chartType_t;
        chartSubType = chartSubType_t;

        // isSelectedValid creates a fresh working row from the source sheet's current selection;
        // an invalid selection shows its own error and stops here.
        if (!isSelectedValid(sourceSheet.getSelectVector())) {
            return;
        }

        // Error 3 comes from isSelectedValid when a type 9 chart got the wrong series count; the
        // message key depends on the subtype.
        if (changeType_error == 3) {
            if (chartSubType_t == 0) {
                AwManager.showErrorKey("c10232");
            } else if (chartSubType_t == 1) {
                AwManager.showErrorKey("c10663");
            } else if (chartSubType_t == 2) {
                AwManager.showErrorKey("c10233");
            } else if (chartSubType_t == 3) {
                AwManager.showErrorKey("c10664");
            } else {
                AwManager.showErrorKey("w10079");
            }

            return;
        } else if (this.chartType == 9) {
            int len = getSeriesSize();

            if (chartSubType_t == 0 && (len != 3 || changeType_error == -1)) {
                AwManager.showErrorKey("c10232");
                return;
            } else if (chartSubType_t == 1
                       && (len != 4 || changeType_error == -1)) {
                AwManager.showErrorKey("c10663");

                return;
            } else if (chartSubType_t == 2
                       && (len != 4 || changeType_error == -1)) {
                AwManager.showErrorKey("c10233");
                return;
            } else if (chartSubType_t == 3
                       && (len != 5 || changeType_error == -1)) {
                AwManager.showErrorKey("c10664");
                return;
            }
        }

        // Title layout mode 0 creates a default title on the new working row.
        setLayoutTitleMode(0);

        // Bit 3 of -197 is cleared, hiding the legend, when there is at most one series.
        if (seriesArray == null || seriesArray.length <= 1) {
            int foolFlag = ChartAttrUtil.setBitFlag(
                    ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, -197), false, 3);
            ChartAttrUtil.setIntAttrSimple(decSheet, decChartRow, 196608, -197, foolFlag);
        }

        AxisSystemUtil.setTwoAxisSystem(decSheet, decChartRow, 0);

        // The same type 9 presets as in initOption, applied to the new working row.
        if (chartType == 9) {
            if (chartSubType == 0 && seriesArray.length == 3) {
                ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 655360, 2, 30, -163, 2);
                ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 655360, 2, 30, -162, 6);
                ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 655360, 2, 30, -161, 3);
            }
            if (chartSubType == 2 && seriesArray.length == 4) {
                ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 655360, 3, 30, -163, 2);
                ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 655360, 3, 30, -162, 6);
            }
        }

        // A chart sheet name defaults to getSheetChartName, which asks the book for a new chart
        // sheet name unless a chart sheet is being edited.
        if (chartPos == 2) {
            if (sheetName == null) {
                this.sheetName = getSheetChartName();
            } else {
                this.sheetName = sheetName;
            }

            setChartLocationAsSheet(this.sheetName);
        } else if (chartPos == 0) {
            if (sheetName != null) {
                this.sheetName = sheetName;
            }

            setChartLocationInSheet(this.sheetName);
        } else {
            // In-cell placement needs task_cellAddress; createChart(int) passes null for it.
            setChartLocationInCell(task_cellAddress);
        }
    }

    /**
     * 创建联动的图表
     *
     * @param TarsSheet 要加载链接图表的表格, 为空时使用当前图表所在表格
     * @param sr 图表数据的区域
     * @param x_coord 图表新加位置
     * @param y_coord
     * @param type 图表类型与子类型
     * @return ShapeObject 返回创建对象
     */
    public ShapeObject createLinkChart(DoorsSheet TarsSheet, Vector sr, float x_coord,
                                       float y_coord, int type) {
        // The packed type splits as in attribute 16209: 0x00010002 gives type 1, subtype 2.
        chartType = type >> 16;
        chartSubType = type & 0xffff;

        // A rejected range returns null; isSelectedValid has already shown its error message.
        if (!isSelectedValid(sr)) {
            return null;
        }

        // Sets the two-axis system value to 0 on the new working row before it is copied out.
        AxisSystemUtil.setTwoAxisSystem(decSheet, decChartRow, 0);

        ApplicationChart iac;

        // The linked chart goes to the chart sheet's auxiliary sheet, copied from the working row
        // with both sheet IDs passed.
        srcSheet = chartSheet.getAuxSheet();

        srcChartRow = AttrUtil.copyRowBetweenSheets(decSheet, decChartRow, srcSheet,
                               srcChartRow, decSheet.getID(), srcSheet.getID());

        iac = new ApplicationChart(srcSheet, srcChartRow);
        iac.setSheet(srcSheet);
        ShapeObject soc;
        // With a target sheet a SolidObject is built directly; otherwise the mediator creates the
        // shape and it is stored as cell object 49 of srcSheet.
        if (TarsSheet != null) {
            soc = new SolidObject(TarsSheet, iac, 1, null);
        } else {
            soc = mediator.getSolidObject(srcSheet, iac);
            srcSheet.setCellObject(49, soc);
        }
        // The default size is 360 x 216 scaled by Units.pixelScale; right-to-left sheets measure x
        // from the right edge, so width 2000, x 100 and scale 2 give left 1180, width 720 and
        // height 432.
        if (chartSheet.getRightToLeftForTable()) {
            float right = chartSheet.getTotalColumnWidth() - x_coord;
            float scale = Units.pixelScale;
            soc.setBounds(right - scale * 360.0F, y_coord, (int) (360.0F * scale), (int) (scale * 216.0F));
        } else {
            float scale = Units.pixelScale;
            soc.setBounds(x_coord, y_coord, (int) (360.0F * scale), (int) (scale * 216.0F));
        }
        // Marks the new row for layout so the chart is measured before it is drawn.
        ChartAttrUtil.setNeedsLayOut(srcSheet, srcChartRow, true);

        chartSheet.getShapeModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(
                MainApp.getInstance().getActiveMediator().getView(), soc, true));

        // The working row is removed after the copy, so decChartRow is no longer valid until
        // isSelectedValid runs again.
        disposeChart();

        return soc;
    }

    /**
     * Places the chart at 100, 100 in scaled UI units with packed type 0, which is type 0 and
     * subtype 0.
     */
    @Override
    public ShapeObject createLinkChart(Vector sr) {
        return createLinkChart(sr, UiScale.scaled(100), UiScale.scaled(100), 0);
    }

    public ShapeObject createLinkChart(Vector sr, float x_coord, float y_coord, int type) {
        return createLinkChart(null, sr, x_coord, y_coord, type);
    }

    /**
     * Releases the preview and its working row, and clears the cached series, range text and merge
     * flag; rows are removed only when a preview exists.
     */
    protected void disposeChart() {
        if (dialogChart != null) {
            dialogChart.dispose();
            // The working row is removed from decSheet, using the sheet's own ID.
            AttrUtil.removeRow(decSheet, decChartRow, decSheet.getID());
            dialogChart = null;
        }

        seriesNames = null;

        sourceArray = null;
        isRange = false;
        rangeString = "";
    }

    /**
     * Rebuilds a linked chart from a new range while keeping the type of chart and the position
     * and size of the previous shape prveng.
     */
    public ShapeObject editLinkChart(Vector vect, float pos_x, float pos_y,
                                     ShapeObject prveng, VChart chart) {
        if (!isSelectedValid(vect)) {
            return null;
        }

        // isSelectedValid stored this model's chartType; it is replaced here with the given
        // chart's packed type before the row is copied out.
        int mod = (chart.getChartType() << 16) + chart.getChartSubType();
        ChartAttrUtil.setOthersInt(decSheet, decChartRow, 196608, 16209, mod);

        ApplicationChart iac;

        srcSheet = chartSheet.getAuxSheet();
        srcChartRow = AttrUtil.copyRowBetweenSheets(decSheet, decChartRow, srcSheet, srcChartRow,
                decSheet.getID(), srcSheet.getID());
        iac = new ApplicationChart(srcSheet, srcChartRow);
        iac.setSheet(srcSheet);

        // Unlike createLinkChart, the shape is always a new SolidObject on the auxiliary sheet.
        ShapeObject soc = new SolidObject(srcSheet, iac, 1, null);
        soc.setBounds(prveng.getX(), prveng.getY(), prveng.getWidth(), prveng.getHeight());

        ChartAttrUtil.setNeedsLayOut(srcSheet, srcChartRow, true);

        chartSheet.getShapeModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(
                MainApp.getInstance().getActiveMediator().getView(), soc, true));

        // As in createLinkChart, the working row is removed after the copy.
        disposeChart();

        return soc;
    }

    public ShapeObject getChart() {
        return solidObject;
    }

    /**
     * Attribute -196 of object kind 196608, the value setDrawingSpaceMethod writes.
     */
    public int getDrawingSpaceMethod() {
        return ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, -196);
    }

    protected int getHasLD() {
        return hasLD;
    }

    /**
     * -1 when there is no title, otherwise attribute 16606, which setLayoutTitleMode sets to 1 for
     * mode 1 and 0 for every other mode.
     */
    public int getLayoutTitleMode() {
        if (chartTitle == null) {
            return -1;
        }
        return ChartAttrUtil.readIntSimple(decSheet, decChartRow, 196608, 16606);
    }

    /**
     * Only tells whether the secondary Y title exists: -1 without it, 0 with it.
     */
    public int getLayoutX2TitleMode() {
        if (y2Title == null) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * When the axis layout value is odd and non-zero, the X control is backed by the title in slot
     * 2 (y1Title) instead of slot 1; -1 means the title is absent.
     */
    public int getLayoutXTitleMode() {
        if (ChartDataUtils.isOddNonZero(SeriesRangeBuilder.getAxisLayout(decSheet,
                                        decChartRow, true, chartType, chartSubType))) {
            if (y1Title == null) {
                return -1;
            }
            return 0;

        } else {
            if (xTitle == null) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Decodes the mode written by setLayoutY2TitleMode: -256 equal to 1 gives 1; otherwise
     * rotation -255 of 0 gives 2, 90 gives 0 and any other angle, such as 45, gives 3.
     */
    public int getLayoutY2TitleMode() {
        if (y2Title == null) {
            return -1;
        }

        int key = ChartAttrUtil.readIntAttrFull(decSheet, decChartRow, 786432, 4, 26, -256);

        if (key == 1) {
            return 1;
        } else {
            key = ChartAttrUtil.readIntAttrFull(decSheet, decChartRow, 786432, 4, 26, -255);

            if (key == 0) {
                return 2;
            } else if (key == 90) {
                return 0;
            } else {
                return 3;
            }
        }
    }

    /**
     * Same decoding as getLayoutY2TitleMode, but on slot 1 when the axis layout value is odd and
     * non-zero and on slot 2 otherwise, mirroring getLayoutXTitleMode.
     */
    public int getLayoutYTitleMode() {
        if (ChartDataUtils.isOddNonZero(SeriesRangeBuilder.getAxisLayout(decSheet,
                decChartRow, true, chartType, chartSubType))) {
            if (xTitle == null) {
                return -1;
            }

            int key = ChartAttrUtil.readIntAttrFull(decSheet, decChartRow, 786432, 1, 26, -256);

            if (key == 1) {
                return 1;
            } else {
                key = ChartAttrUtil.readIntAttrFull(decSheet, decChartRow, 786432, 1, 26, -255);

                if (key == 0) {
                    return 2;
                } else if (key == 90) {
                    return 0;
                } else {
                    return 3;
                }
            }
        } else {
            if (y1Title == null) {
                return -1;
            }

            int key = ChartAttrUtil.readIntAttrFull(decSheet, decChartRow, 786432, 2, 26, -256);

            if (key == 1) {
                return 1;
            } else {
                key = ChartAttrUtil.readIntAttrFull(decSheet, decChartRow, 786432, 2, 26, -255);

                if (key == 0) {
                    return 2;
                } else if (key == 90) {
                    return 0;
                } else {
                    return 3;
                }
            }
        }
    }

    /**
     * Same decoding for the series axis title in slot 9.
     */
    public int getLayoutZTitleMode() {
        if (seriesTitle == null) {
            return -1;
        }
        int key = ChartAttrUtil.readIntAttrFull(decSheet, decChartRow, 786432, 9, 26, -256);

        if (key == 1) {
            return 1;
        } else {
            key = ChartAttrUtil.readIntAttrFull(decSheet, decChartRow, 786432, 9, 26, -255);

            if (key == 0) {
                return 2;
            } else if (key == 90) {
                return 0;
            } else {
                return 3;
            }
        }
    }

    public String getRangeString() {
        return rangeString;
    }

    /**
     * Number of sources whose ranges are not hidden, 0 when there are none.
     */
    public int getSeriesSize() {
        Object[] array = sourceArray;
        if (array == null) {
            return 0;
        }
        return getSourceSize();
    }

    protected String getSeriesTitle() {
        return seriesAxisString;
    }

    /**
     * Editing an existing chart sheet keeps its current name; every other case asks the book for a
     * new chart sheet name.
     */
    protected String getSheetChartName() {
        if (dialogType == 0 && dataType == 2) {
            if (sheetName == null) {
                return chartSheet.getName();
            } else {
                return sheetName;
            }
        } else {
            // Used for new charts and for charts moved from a sheet to a chart sheet.
            return chartSheet.getBook().getChartSheetName();
        }
    }

    protected String getXSecondTitle() {
        return xAxis1String;
    }

    protected String getXTitle() {
        return xAxis0String;
    }

    protected String getYTitle() {
        return yAxis0String;
    }

    /**
     * Summarises data label settings across the chart, its series and its points into
     * dataLabelOption, dataLabelFlag3S and a common separator, and works out the state of the
     * option stored in 16422 and 16423 for category type 3 groups.
     */
    public void initFor3S() {
        showLD = false;
        hasLD = -1;
        lDIsEnable = false;
        dataLabelFlag3S = 0;
        dataLabelOption = 0;
        dataLabelSeparator = "";

        // The chart's separator (string attribute 125) is the starting common value; null is read
        // as "".
        dataLabelSeparator = ChartAttrUtil.readStringAttrStored(decSheet, decChartRow, 196608, 31, 125);

        if (dataLabelSeparator == null) {
            dataLabelSeparator = "";
        }

        // backChart and dataLabelOption both start from the chart word, so the chart's own bits
        // always count.
        backChart = dataLabelOption = ChartAttrUtil.readIntAttrWithRow(decSheet, decChartRow, 196608, 31, -134);

        seriess = ChartDataUtils.getAllSeriesIndicesFiltered(decSheet, decChartRow);

        if (seriess != null && seriess.length > 0) {
            final int len = seriess.length;
            for (int i = 0; i < len; ++i) {
                // Integer.MAX_VALUE means the series sets no label word of its own and adds
                // nothing.
                int t_dataLabelOption = ChartAttrUtil.readIntAttrLoose(
                        decSheet, decChartRow, 655360, seriess[i], 31, -134, false);

                if (t_dataLabelOption != Integer.MAX_VALUE) {
                    // bit 6 clear: inherit the chart's label settings
                    if ((t_dataLabelOption >> 6 & 0x01) == 0) {
                        t_dataLabelOption |= backChart;
                    }

                    // For example chart 0b0101 and a series word 0b0010 with bit 6 clear give
                    // 0b0111, so dataLabelOption becomes 0b0111 and dataLabelFlag3S gains 0b0010,
                    // marking bit 1 as differing.
                    dataLabelOption |= t_dataLabelOption;

                    dataLabelFlag3S |= t_dataLabelOption ^ backChart;
                }

                String tmp = ChartAttrUtil.readStringAttrFull(decSheet,
                             decChartRow, 655360, seriess[i], 31, 125);

                // A series separator that differs from the common one clears it to ""; a series
                // without a separator leaves it as is.
                if (tmp != null && !dataLabelSeparator.equals(tmp)) {
                    dataLabelSeparator = "";
                }
            }
        }

        points = ChartDataUtils.getDataPointIndices(decSheet, decChartRow);

        if (points != null && points.length > 0) {
            final int len = points.length;
            if (points != null && len > 0) {
                for (int i = 0; i < len; ++i) {
                    int t_dataLabelOption = ChartAttrUtil.readIntAttrLoose(
                            decSheet, decChartRow, 327680, points[i], 31, -134, false);

                    if (t_dataLabelOption != Integer.MAX_VALUE) {
                        // A point with bit 6 clear inherits from its own series (index in the high
                        // 16 bits of the point index), not from the chart.
                        if ((t_dataLabelOption >> 6 & 0x01) == 0) {
                            t_dataLabelOption |=
                                ChartAttrUtil.readIntAttrFull(decSheet,
                                 decChartRow, 655360, points[i] >> 16, 31, -134);
                        }

                        dataLabelOption |= t_dataLabelOption;

                        // Differences are still measured against the chart word, so a point
                        // matching its series but not the chart sets bits.
                        dataLabelFlag3S |= t_dataLabelOption ^ backChart;
                    }

                    String tmp = ChartAttrUtil.readStringAttrFull(decSheet,
                                 decChartRow, 327680, points[i], 31, 125);

                    // A point without a separator counts as "", so it clears any non-empty common
                    // separator.
                    tmp = tmp == null ? "" : tmp;

                    if (!dataLabelSeparator.equals(tmp)) {
                        dataLabelSeparator = "";
                    }
                }
            }
        }

        // Only the first series of each group decides whether that group is of category type 3.
        int[] index = ChartDataUtils.getSeriesIndicesOrdered(decSheet,
                       decChartRow, true, false, false);

        if (index != null) {
            int flag = ChartAttrUtil.getCategoryIndex(decSheet, decChartRow, index[0]) >> 16;

            if (flag == 3) {
                showLD = true;

                // Enabled when any label bit is set, except when the combined word is exactly 32.
                if (dataLabelOption != 0 && dataLabelOption != 32) {
                    lDIsEnable = true;
                }

                // A stored -1 counts as 1.
                hasLD = ChartAttrUtil.readIntSimple(decSheet, decChartRow, 196608, 16422);
                if (hasLD == -1) {
                    hasLD = 1;
                }
            }

            // The secondary group reads its value from 16423, with -1 again counting as 1.
            int[] subIndex = ChartDataUtils.getSeriesIndicesOrdered(decSheet,
                    decChartRow, false, false, false);

            if (subIndex != null
                    && ChartAttrUtil.getCategoryIndex(decSheet, decChartRow, subIndex[0]) >> 16 == 3) {
                showLD = true;

                if (dataLabelOption != 0 && dataLabelOption != 32) {
                    lDIsEnable = true;
                }

                int hasLD2 = ChartAttrUtil.readIntSimple(decSheet, decChartRow, 196608, 16423);

                if (hasLD2 == -1) {
                    hasLD2 = 1;
                }

                // With only the secondary group of type 3, hasLD becomes 1 when that value is 1
                // and otherwise stays -1.
                if (flag != 3 && hasLD2 == 1) {
                    hasLD = 1;
                }

                // With both groups of type 3 and different values, for example 1 and 0, hasLD
                // becomes the mixed state 2.
                if (flag == 3 && hasLD2 != hasLD) {
                    hasLD = 2;
                }
            }
        }
    }

    /**
     * Package-level access to the series name rebuild.
     */
    void initSerName() {
        initSeriesNameString();
    }

    /**
     * Bit 0 of attribute -197; setDrawingVisibleData writes it.
     */
    public boolean isDrawingVisibleData() {
        return (ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, -197) & 1) == 1;
    }

    public boolean isEnablePrimXAxis() {
        return enablePrimXAxis;
    }

    public boolean isRange() {
        return isRange;
    }

    protected boolean isSelectedValid(Vector vt) {
        return isSelectedValid(vt, true);
    }

    /**
     * Builds a new working chart row from the range list vt; returns false only when
     * SeriesRangeBuilder rejects the ranges, and true for a null or empty selection with
     * changeType_error set to -1.
     */
    protected boolean isSelectedValid(Vector vt, boolean promptError) {
        // Every call creates a fresh Chart row and points decChartRow at it, so the attributes
        // written below start from defaults.
        decChartRow = decSheet.setSingleRowObject(new Chart[]{new Chart()});
        // Bit 1 of attribute -190 is set on axis object 1 of the new row.
        int flag = ChartAttrUtil.readIntAttrStored(decSheet, decChartRow, 131072, 1, -190);
        ChartAttrUtil.setIntAttrWithDefaults(decSheet, decChartRow, 131072, 1, -190,
                ChartAttrUtil.setBitFlag(flag, true, 1));

        ChartAttrUtil.setOthersInt(decSheet, decChartRow, 196608, 16629, 0);
        ChartAttrUtil.setOthersInt(decSheet, decChartRow, 196608, 16630, 201);

        // The current type is stored before validation so the range checks see it.
        ChartAttrUtil.setOthersInt(decSheet, decChartRow, 196608, 16209, (chartType << 16) + chartSubType);

        // A new preview chart is bound to the new row and marked as a dialog chart; tempChartRow
        // is copied from the same row.
        dialogChart = new VChart(decSheet, decChartRow);
        dialogChart.setIsDialogChart(true);
        tempChartRow = AttrUtil.copyRow(decSheet, decChartRow, decSheet, -1, 33554432);

        if (vt == null) {
            changeType_error = -1;
            return true;
        }

        new Vector<>();

        // Overlapping ranges are merged; each time the list gets shorter, size follows it and the
        // index is reset.
        int size = vt.size();
        Vector tempVt = vt;

        // merge overlapping ranges, restarting whenever the list shrinks
        for (int i = 0; i < size; i++) {
            tempVt = RangeMerger.mergeRange(tempVt, (BasicRange) tempVt.get(i));

            if (size != tempVt.size()) {
                size = tempVt.size();
                i = 0;
            }
        }

        // Ranges are sorted, then filtered through SheetUtils.excludeMergedRanges against the
        // source sheet.
        SeriesRangeBuilder.sortRanges(tempVt);
        Vector<BasicRange> ranges = SheetUtils.excludeMergedRanges(sourceSheet, tempVt);

        // A single cell selection is widened to its contiguous region by expandToContiguous before
        // checking.
        if (ranges.size() == 1) {
            BasicRange cr = ranges.elementAt(0);
            int t_startRow = cr.getStartRow();
            int t_startColumn = cr.getStartColumn();
            int t_endRow = cr.getEndRow();
            int t_endColumn = cr.getEndColumn();

            if (t_startRow == t_endRow && t_startColumn == t_endColumn) {
                SeriesRangeBuilder.expandToContiguous(sourceSheet, t_startRow, t_startColumn, ranges);
            }
        }

        // A range that is still one cell and empty produces an empty chart accepted as valid.
        if ((ranges != null) && (ranges.size() == 1)) {
            BasicRange cr = ranges.get(0);

            if ((cr.getStartColumn() == cr.getEndColumn())
                    && (cr.getStartRow() == cr.getEndRow())
                    && (sourceSheet.getCell(cr.getStartRow(),
                                            cr.getStartColumn()) == null)) {

                changeType_error = -1;

                return true;
            }
        }

        boolean isFromCtl;

        // isFromCtl is true when the source cells are in another workbook; for an external book
        // its host workbook index is compared.
        if (decSheet.getParent().isExternal()) {
            isFromCtl = DoorsRegistry.getHostWorkbook(decSheet.getParent()).getBookIndex()
                    != sourceSheet.getParent().getBookIndex();
        } else {
            isFromCtl = decSheet.getParent().getBookIndex() != sourceSheet.getParent().getBookIndex();
        }

        int reCode = SeriesRangeBuilder.checkRanges(decSheet, decChartRow, chartType, ranges,
                                       0, sourceSheet, chartSheet, isFromCtl);

        // A positive code is shown as the message key "W" plus the code, so 10071 gives "W10071",
        // unless promptError is false.
        if (reCode > 0) {
            if (promptError) {
                AwManager.showErrorKey("W" + reCode);
            }

            return false;
        }

        // getSources returns the sources built by the checkRanges call just made, so it must be
        // read before another builder call.
        sourceArray = SeriesRangeBuilder.getSources();

        if (sourceArray != null) {
            int mod = (chartType << 16) + chartSubType;
            ChartAttrUtil.setOthersInt(decSheet, decChartRow, 196608, 16209, mod);

            // Type 9 with the right series count (3 for subtype 0, 4 for 1 and 2, 5 for 3) gets
            // default sources and the arrays and row numbers reread.
            if (chartType == 9) {
                Object[] newDoorsObjects = sourceArray;

                int len = newDoorsObjects.length;

                if ((chartSubType == 0) && (len == 3)
                        || ((chartSubType == 1) || (chartSubType == 2))
                        && (len == 4) || (chartSubType == 3) && (len == 5)) {
                    SeriesRangeBuilder.resetTypeAttrs(decSheet, decChartRow, -1);
                    SeriesRangeBuilder.setSeriesSourcesDefault(
                        decSheet, decChartRow, newDoorsObjects, chartSubType);

                    sourceArray = ChartDataUtils.getObjectsOfType(decSheet, decChartRow, 720896);

                    seriesArray = ChartDataUtils.getObjectsOfType(decSheet, decChartRow, 655360);

                    sourceRow = ChartAttrUtil.findSubObjectRow(decSheet, decChartRow, 720896);
                    seriesRow = ChartAttrUtil.findSubObjectRow(decSheet, decChartRow, 655360);
                } else {
                    // With a wrong count the series are still rebuilt, and error 3 is left for
                    // createChart to report.
                    SeriesRangeBuilder.rebuildSeries(decSheet, decChartRow,
                                          srcSheet, srcChartRow, newDoorsObjects, false);

                    changeType_error = 3;
                }
            } else {
                // Other types renumber the sources 0 to n-1 in order and create one Series per
                // source, with attribute 16244 holding the same index.
                final int len = sourceArray.length;
                for (int j = 0; j < len; ++j) {
                    ((SeriesSource) sourceArray[j]).setIndex(j);
                }

                seriesArray = new Series[len];

                for (int j = 0; j < len; ++j) {
                    seriesArray[j] = new Series(j);
                    ((Series) seriesArray[j]).setOthers(
                            AttrUtil.setIntAttr(((Series) seriesArray[j]).getOthers(), 16244, j, false));
                }

                // The arrays become new single-object rows, linked from the chart through
                // attributes 16203 (series) and 16208 (sources).
                sourceRow = decSheet.setSingleRowObject(sourceArray);
                seriesRow = decSheet.setSingleRowObject(seriesArray);

                ChartAttrUtil.setOthersInt(decSheet, decChartRow, 196608, 16203, seriesRow);
                ChartAttrUtil.setOthersInt(decSheet, decChartRow, 196608, 16208, sourceRow);

                // changeChartTitle needs both arrays in place, since it reads the first source and
                // the first Series.
                changeChartTitle();

                SeriesRangeBuilder.resetTypeAttrs(decSheet, decChartRow, -1);
            }

            initSeriesNameString();

            int commonFlags = ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, -197);
            // The orientation chosen by the builder is stored in bit 8 of -197.
            isRow = SeriesRangeBuilder.isLastByRow();
            commonFlags = ChartAttrUtil.setBitFlag(commonFlags, isRow, 8);
            ChartAttrUtil.setIntAttrSimple(decSheet, decChartRow, 196608, -197, commonFlags);

            // 源数据范围
            rangeString = SeriesRangeBuilder.getMessage();
            // isRange is true whenever the builder produced range text.
            isRange = rangeString.length() > 0;
            macroRangeString = rangeString;
            // In paste mode 1 the legend goes to position 5 and bit 7 of frame attribute -140 on
            // object 0 is set.
            if (SheetOptions.getPasteMode() == 1) {
                setLegendPos(5);
                int frameFlag = ChartAttrUtil.readIntAttrFull(decSheet, decChartRow, 131072, 0, 29, -140);
                if (!ChartAttrUtil.isBitSet(frameFlag, 7)) {
                    frameFlag = ChartAttrUtil.setBitFlag(frameFlag, true, 7);
                    ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 131072, 0, 29, -140, frameFlag);
                }
            }
        }

        // If every range is hidden the error becomes -1; otherwise the value set above, 0 or 3, is
        // kept.
        changeType_error = !isSeriesEmpty() ? changeType_error : -1;

        return true;
    }

    /**
     * True when there are no sources or all their ranges are hidden.
     */
    public boolean isSeriesEmpty() {
        if (sourceArray == null || getSourceSize() == 0) {
            return true;
        } else {
            int len = sourceArray.length;
            int size = len;
            for (int i = 0; i < len; i++) {
                SeriesSource source = (SeriesSource) sourceArray[i];
                if (ChartUtils.isSourceRangeHidden(decSheet, decChartRow, source)) {
                    --size;
                }
            }
            return size == 0;
        }
    }

    public boolean isShapeExisted() {
        return isShapeExisted;
    }

    /**
     * Only visible sheets are compared, so a hidden sheet with the name is not found here;
     * isSheetHidden covers that case.
     */
    protected boolean isSheetExisting(String name) {
        // renaming a chart sheet to its own name
        if (name.equals(sheetName) && chartSheet.getSheetChartFlag()
                && (dialogType == 0)
                && (dataType == 2)) {
            return false;
        }

        // Names are compared with SheetUtils.equalsSheetName rather than String.equals.
        String[] sheetNames = chartSheet.getBook().getAllVisibleSheetName();
        for (String sheetName_sub : sheetNames) {
            if (SheetUtils.equalsSheetName(name, sheetName_sub)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An unknown name reads as not hidden.
     */
    protected boolean isSheetHidden(String name) {
        Worksheet sheet = chartSheet.getBook().getSheet(name);
        if (sheet == null) {
            return false;
        } else {
            return sheet.isHide();
        }
    }

    public boolean isShowPrimXAxis() {
        return showPrimXAxis;
    }

    public boolean isShowPrimYAxis() {
        return showPrimYAxis;
    }

    public boolean isShowSeriesAxis() {
        return showSeriesAxis;
    }

    public boolean isShowSubXAxis() {
        return showSubXAxis;
    }

    public boolean isShowSubYAxis() {
        return showSubYAxis;
    }

    protected boolean lDIsEnable() {
        return lDIsEnable;
    }

    public boolean needSubAxisSys() {
        return needSubAxisSys;
    }

    /**
     * Only flags the change; setChartLocation2 checks the flag before applying anything.
     */
    protected void repaintView() {
        infoIsChanged = true;
    }

    /**
     * 更新已有图表
     */
    public void setChartLocation1() {
        PivotCellProvider property = MainApp.getInstance().getActiveTable();
        // Dialog type 6 uses undo label 0; other types index the label table directly.
        String undoPres = ChartWizardConstantsObj.CHART_UNDO[dialogType == 6 ? 0 : dialogType];

        ChangeChartUndo cce = null;
        ApplicationChart importChart = null;
        VChart tempDialogChart = null;

        // Undo is recorded against the chart's current location: a chart sheet's book chart for
        // dataType 2, the active cell's chart for 1, the floating shape for 0.
        if (dataType == 2) {
            int selfId = chartSheet.getID();
            // On a chart sheet the book holds one chart per sheet, looked up by the sheet ID.
            ChartObject chartObject = chartSheet.getParent().getSpreadsheetBook().getIApplicationChart(selfId);
            if (chartObject instanceof ChartObject) {
                importChart = (ApplicationChart) chartObject;
                tempDialogChart = importChart.getVChart();
                cce = new ChangeChartUndo(chartSheet, srcSheet, new int[] {srcChartRow}, 0, 0, true);
            } else {
                importChart = null;
                tempDialogChart = null;
            }

            SpreadsheetBook sebook = chartSheet.getParent().getSpreadsheetBook();
            UndoHelper.recordChartEditWithFlag(cce,
                    undoPres, sebook.getBookName(), sebook.getSelectID(), true, true, true);
        } else if (dataType == 1) {
            int tempID = chartSheet.getID();
            Object value = chartSheet.getParent().getSpreadsheetBook()
                    .getCellValue(tempID, chartSheet.getActiveRow(), chartSheet.getActiveColumn());
            if (value instanceof ApplicationChart) {
                importChart = (ApplicationChart) value;
                importChart.setIndex(srcChartRow);
                tempDialogChart = importChart.getVChart();

                // An in-cell chart records undo on its own VChart undo manager, with pivot values
                // 10 and 8 from the active table as extra arguments.
                ChangeChartUndo undo = new ChangeChartUndo(chartSheet, srcSheet, new int[] {srcChartRow}, 0, 0, true,
                        ((Integer) property.getPivotValue(10, null)).intValue(),
                        ((Integer) property.getPivotValue(8, null)).intValue());
                ApplicationUtil.fireUndo(tempDialogChart.getUndoManager(), undo, undoPres);
            } else {
                tempDialogChart = null;
            }
        } else if (dataType == 0) {
            // A floating chart records undo through UndoHelper with the shape, before the row is
            // replaced.
            importChart = (ApplicationChart) solidObject.getDataByPointer();
            tempDialogChart = importChart.getVChart();
            ChangeChartUndo undo = new ChangeChartUndo(
                chartSheet, srcSheet, new int[] {srcChartRow}, 0, 0, solidObject, true);

            SpreadsheetBook sebook = chartSheet.getParent().getSpreadsheetBook();

            UndoHelper.recordChartEditWithFlag(undo,
                    undoPres, sebook.getBookName(), sebook.getSelectID(), true, true, true);
        } else {
            importChart = null;
        }

        // The live chart row is cleared first, then the working copy is moved into it, so
        // srcChartRow keeps its index and now holds the edited chart.
        Chart srcChart = (Chart) srcSheet.getRowObject(srcChartRow)[0];
        srcChart.clear(srcSheet, srcChartRow, srcSheet.getID());
        ChangeChartUndo.moveChartCopyToSrc(decSheet, decChartRow, srcSheet, srcChartRow);

        // Text boxes are cloned from the working row after the move.
        ChartCommage.cloneTextBox(decSheet, decChartRow, srcSheet, srcChartRow);

        // Each location saves the chart in its own way: by the shape's data pointer, by the row
        // with the cell value reset, or by registering it as the book chart.
        if (dataType == 0) {
            importChart.justSave(chartSheet.getParent().getMainSave(), solidObject.getCellObjectSheet(), 48,
                    solidObject.getDataPointer(), false, 0);
        } else if (dataType == 1) {
            ((Chart) srcSheet.getRowObject(srcChartRow)[0])
            .justSave(
                chartSheet.getParent().getMainSave(), srcSheet, srcChartRow, 0,
                false, 0);
            chartSheet.setCellValue(
                chartSheet.getActiveRow(), chartSheet.getActiveColumn(), importChart, 1);
        } else {
            chartSheet.getBook().setIApplicationChart(
                chartSheet.getID(), importChart);
        }

        // Marks the updated row for data refresh and layout so the next paint rebuilds it.
        ChartAttrUtil.setNeedsDataRefresh(srcSheet, srcChartRow, true);
        ChartAttrUtil.setNeedsLayOut(srcSheet, srcChartRow, true);

        tempDialogChart.setSelectedItem(0);

        ApplicationUtil.repaintMTable(chartSheet.getParent().getSpreadsheetBook(), true);
        chartSheet.getParent().mustSave();
    }

    protected void setChartLocation2() {
        // Runs only after a title layout change, then applies title removals to the live chart
        // without moving the working row.
        if (!infoIsChanged) {
            return;
        }

        PivotCellProvider property = MainApp.getInstance().getActiveTable();
        // Undo is recorded per dataType as in setChartLocation1.
        String undoPres = ChartWizardConstantsObj.CHART_UNDO[dialogType == 6 ? 0 : dialogType];

        VChart tempDialogChart = null;

        if (dataType == 2) {
            int selfId = chartSheet.getID();
            ChartObject importChart =
                chartSheet.getParent().getSpreadsheetBook().getIApplicationChart(selfId);
            if (importChart instanceof ChartObject) {
                tempDialogChart = ((ApplicationChart) importChart).getVChart();
                ChangeChartUndo cce = new ChangeChartUndo(chartSheet, srcSheet, new int[] {srcChartRow}, 0, 0, true);
                SpreadsheetBook sebook = chartSheet.getParent().getSpreadsheetBook();
                UndoHelper.recordChartEditWithFlag(cce,
                        undoPres, sebook.getBookName(), sebook.getSelectID(), true, true, true);
            }
        } else if (dataType == 1) {
            int tempID = chartSheet.getID();
            Object value = chartSheet.getParent().getSpreadsheetBook()
                    .getCellValue(tempID, chartSheet.getActiveRow(), chartSheet.getActiveColumn());
            if (value instanceof ApplicationChart) {
                tempDialogChart = ((ApplicationChart) value).getVChart();

                ChangeChartUndo cce = new ChangeChartUndo(chartSheet, srcSheet, new int[] {srcChartRow}, 0, 0, true,
                        ((Integer) property.getPivotValue(10, null)).intValue(),
                        ((Integer) property.getPivotValue(8, null)).intValue());
                ApplicationUtil.fireUndo(tempDialogChart.getUndoManager(), cce, undoPres);
            }
        } else if (dataType == 0) {
            tempDialogChart =
                ((ApplicationChart) solidObject.getDataByPointer()).getVChart();
            ChangeChartUndo cce = new ChangeChartUndo(
                chartSheet, srcSheet, new int[] {srcChartRow}, 0, 0, solidObject, true);

            SpreadsheetBook sebook = chartSheet.getParent().getSpreadsheetBook();

            UndoHelper.recordChartEditWithFlag(cce,
                    undoPres, sebook.getBookName(), sebook.getSelectID(), true, true, true);
        }

        // Each title whose field was cleared by a layout setter is disposed on the live chart.
        if (chartTitle == null) {
            tempDialogChart.disposeTitle();
        }

        if (xTitle == null) {
            tempDialogChart.disposeXTitle();
        }

        if (y1Title == null) {
            tempDialogChart.disposeYTitle();
        }

        if (y2Title == null) {
            tempDialogChart.disposeSecTitle();
        }

        // Flags the live row for data refresh and layout before repainting.
        ChartAttrUtil.setNeedsDataRefresh(srcSheet, srcChartRow, true);
        ChartAttrUtil.setNeedsLayOut(srcSheet, srcChartRow, true);

        tempDialogChart.setSelectedItem(0);

        ApplicationUtil.repaintMTable(chartSheet.getParent().getSpreadsheetBook(), true);
        chartSheet.getParent().mustSave();
    }

    /**
     * Moves the working chart onto a chart sheet named islheetName, creating that sheet when
     * needed, removes the chart from its old place, and sizes it to the current viewport.
     */
    protected void setChartLocationAsSheet(String islheetName) {
        SpreadsheetBook sebook = chartSheet.getBook();

        // By default the chart stays on the current sheet and its auxiliary sheet.
        Worksheet toSheet = chartSheet;
        DoorsSheet v_decSheet = srcSheet;

        // 新建图表工作表
        if (applicationType == 0
                && (sebook.getSheet(islheetName) == null
                    || sebook.getSheet(islheetName).getID() != chartSheet.getID())) {
            // With application type 0 and no sheet of that name other than the current one, a new
            // chart sheet is added; a null result ends the move with nothing changed.
            toSheet = sebook.addChartSheet(chartSheet);
            if (toSheet == null) {
                return;
            }
            sebook.setSheetName(toSheet, islheetName);
            v_decSheet = toSheet.getAuxSheet();
        }

        int shapeName;
        // A chart leaving its sheet gets its shape name attribute 32703 copied into the target's
        // auxiliary sheet, and the returned value is written on the new row.
        if (dialogType == 0 && chartSheet.getID() != toSheet.getID()) {
            shapeName = AttrUtil.copyAttr(32703,
                    ChartAttrUtil.readIntSimple(srcSheet, srcChartRow, 196608, 32703),
                    srcSheet, toSheet.getAuxSheet(), 1);
        } else {
            shapeName = -1;
        }

        // The working row is copied to the target; the original working row is not removed here.
        int chartRow = AttrUtil.copyRow(decSheet, decChartRow, v_decSheet, -1, 33554432);
        if (shapeName != -1) {
            ChartAttrUtil.setOthersInt(v_decSheet, chartRow, 196608, 32703, shapeName);
            ChartCommage.cloneTextBox(srcSheet, srcChartRow, v_decSheet, chartRow);
        }

        GraphicsMediator graphicsMediator =
                (GraphicsMediator) MainApp.getInstance().getActiveTable().getPivotValue(21, null);

        ShapeObject[] overlieShapeObject;
        ApplicationChart linkChart;
        // 取得原有图表对象
        if (dialogType == 0) {
            // The old chart object is found by dataType so it can be reused and its connected
            // shapes carried over.
            if (dataType == 0) {
                linkChart = (ApplicationChart) solidObject.getDataByPointer();
                overlieShapeObject = ChartAttrUtil.getSeriesSources(linkChart.getSheet(), linkChart.getIndex());
            } else if (dataType == 1) {
                linkChart = (ApplicationChart) chartSheet.getCellValue(
                                chartSheet.getActiveRow(),
                                chartSheet.getActiveColumn());
                overlieShapeObject = null;
            } else if (dataType != 2) {
                linkChart = null;
                overlieShapeObject = null;
            } else {
                linkChart = (ApplicationChart) chartSheet.getIApplicationChart();
                overlieShapeObject = ChartAttrUtil.getSeriesSources(linkChart.getSheet(), linkChart.getIndex());
            }
        } else {
            linkChart = null;
            overlieShapeObject = null;
        }

        // Shapes loaded for the new row are rebound to the old chart's connected shapes when both
        // exist.
        ShapeObject[] shapeResult = ChartAttrUtil.loadSeriesSources(v_decSheet, chartRow, true);
        if (overlieShapeObject != null && shapeResult != null) {
            ShapeHandleUtil.rebindConnectors(overlieShapeObject, shapeResult);
        }

        Rectangle convertRect = new Rectangle();
        // The undo history is cleared before the old chart is removed.
        UndoHelper.getCurrentUndoManager().discardAllEdits();

        boolean floatConversion;
        boolean conversionOut;
        if (dialogType == 0) {
            // An in-cell chart is removed from its row and its cell value is set to null with flag
            // 1025.
            if (dataType == 1) {
                ViewParent parent = linkChart.getVChart().getParent();
                if (parent instanceof PivotCellProvider) {
                    ((PivotCellProvider) parent).getPivotValue(46, null);
                }
                AttrUtil.removeRow(srcSheet, srcChartRow, srcSheet.getID());
                chartSheet.setCell(chartSheet.getActiveRow(),
                                   chartSheet.getActiveColumn(),
                                   chartSheet.getCell(chartSheet.getActiveRow(),
                                           chartSheet.getActiveColumn())
                                   .setCellValue(null),
                                   1025);
                conversionOut = false;
                floatConversion = false;
            } else if (dataType == 0) {
                // convertRect becomes the plot area offset by the chart area, for example plot
                // (10, 20, 300, 200) in an area at (5, 5) gives (15, 25, 300, 200), or the whole
                // model size when the plot is empty or shapes lie outside.
                if (mediator != null) {
                    linkChart.stopEdit((GraphicsEditView) mediator.getView());
                    mediator.deleteSelectObjects();
                    VChartArea chartArea = linkChart.getVChart().getChartArea();
                    Rectangle plotRect = chartArea.getPlotRect();
                    if (overlieShapeObject != null) {
                        conversionOut = ChartCommage.isAreaOuter(overlieShapeObject, chartArea.getOldAreaX(),
                                chartArea.getOldAreaY(), chartArea.getOldPlotRect());
                    } else {
                        conversionOut = false;
                    }
                    if (plotRect.width * plotRect.height != 0 && !conversionOut) {
                        convertRect.setBounds((int) (plotRect.getX() + chartArea.getX()),
                                (int) (plotRect.getY() + chartArea.getY()), (int) plotRect.getWidth(),
                                (int) plotRect.getHeight());
                    } else {
                        convertRect.setBounds(0, 0, linkChart.getVChart().getModelWidth(),
                                linkChart.getVChart().getModelHeight());
                    }
                    // Float conversion is recorded only when a mediator could stop editing and
                    // delete the old shape.
                    floatConversion = true;
                } else {
                    floatConversion = false;
                    conversionOut = false;
                }
                // The row and the shape's data (48) and shape (26) cell objects are removed from
                // the old auxiliary sheet.
                AttrUtil.removeRow(srcSheet, srcChartRow, srcSheet.getID() | 0x2000000);
                AttrUtil.removeCellObject(srcSheet, 48, solidObject.getDataPointer(), srcSheet.getID());
                AttrUtil.removeCellObject(srcSheet, 26, solidObject.getShapePointer(), srcSheet.getID());
            } else {
                // Re-placing a chart sheet on itself removes only the row; otherwise the old chart
                // sheet is deleted.
                if (applicationType == 0 && chartSheet.getID() == sebook.getSheet(islheetName).getID()) {
                    AttrUtil.removeRow(srcSheet, srcChartRow, srcSheet.getID());
                } else {
                    sebook.deleteSheets(new int[]{chartSheet.getID()});
                }
                conversionOut = false;
                floatConversion = false;
            }
        } else {
            conversionOut = false;
            floatConversion = false;
        }

        // The target sheet is activated and selected unless an existing chart sheet is being
        // edited.
        if (dialogType == 4 || dataType != 2) {
            sebook.setActiveSheet(toSheet.getID());
            sebook.setSelectSheetsIndex(new int[]{sebook.getSheetIndex(toSheet)}, 1048576L);
        }

        // The old chart object is reused when there is one, now pointed at the new row and sheet.
        if (linkChart == null) {
            linkChart = new ApplicationChart(v_decSheet, chartRow);
        } else {
            linkChart.setIndex(chartRow);
            linkChart.setSheet(v_decSheet);
        }
        linkChart.setSolidObject(null);
        if (dataType != 2) {
            linkChart.setResizingByWindow(v_decSheet, false);
        }
        if (graphicsMediator.getAppType() == 0) {
            graphicsMediator.deSelectAll();
            graphicsMediator.setObjectSelected(false);
        }

        // A chart sheet's chart is drawn at unit scale with the conversion data taken above.
        VChart vChart = linkChart.getVChart();
        vChart.setISheet(v_decSheet);
        vChart.setSelectedItem(0, false);
        vChart.setIsSheetChart(true);
        vChart.setChangePos(true);
        vChart.setWidthScale(1.0F);
        vChart.setHeightScale(1.0F);
        vChart.setMoveOrDrag(false);
        vChart.setConversionOut(conversionOut);
        vChart.setFloatConversion(floatConversion);
        vChart.setOldConverRect(convertRect);
        vChart.dataChange();
        vChart.reSetOldWH();

        PivotCellProvider property = MainApp.getInstance().getActiveTable();
        Rectangle viewPort = new Rectangle();
        // The viewport is stored in model units by dividing by pixelScale: 1600 x 900 pixels at
        // scale 2 give 800 and 450 in attributes 16197 and 16198.
        toSheet.setZoomPercent(ApplicationUtil.getViewPort(viewPort, property, false));
        // Attribute 19 gets -210 set to 1 when it is still unset.
        if (ChartAttrUtil.readIntAttrStoredFlag(v_decSheet, chartRow, 196608, 19) == -1) {
            ChartAttrUtil.setIntAttrRow(v_decSheet, chartRow, 196608, 19, -210, 1);
        }
        float scale = Units.pixelScale;
        ChartAttrUtil.setOthersInt(v_decSheet, chartRow, 196608, 16197, (int) (viewPort.width / scale));
        ChartAttrUtil.setOthersInt(v_decSheet, chartRow, 196608, 16198, (int) (viewPort.height / scale));
        vChart.setModelWidth(viewPort.width);
        vChart.setModelHeight(viewPort.height);
        if (dialogType == 0 && ChartAttrUtil.getRowTable(vChart.isheet, vChart.chartIndex) != null) {
            vChart.getChartMediator().deSelectAll();
        }
        // The chart is registered as the book chart of the target sheet and the book is marked for
        // saving.
        sebook.setIApplicationChart(toSheet.getID(), linkChart);
        vChart.isheet.getParent().mustSave();
        ChartAttrUtil.setNeedsLayOut(v_decSheet, chartRow, true);
        ChartAttrUtil.setNeedsDataRefresh(v_decSheet, chartRow, true);

        // The sheet tab model follows the first selected sheet after pivot request 44.
        int[] selectSheetsIndex = sebook.getSelectSheetsIndex();
        property.getPivotValue(44, null);
        ((HasSheetsModel) property.getPivotValue(27, null)).getSheetsModel().setSheetIndex(selectSheetsIndex[0]);
        ApplicationUtil.repaintMTable(sebook, true);

        // Chart edits recorded for the old sheet are discarded from the undo manager.
        UndoHelper.getCurrentUndoManager().discardAllChartEditsInCertainSheet(
                sebook.getBookName(), chartSheet.getID());

        // The active table's chart, from pivot 26, receives the same conversion data when a
        // floating chart was converted.
        VChart virtualChart = (VChart) property.getPivotValue(26, null);
        if (floatConversion && virtualChart != null) {
            virtualChart.setConversionOut(conversionOut);
            virtualChart.setFloatConversion(floatConversion);
            virtualChart.setOldConverRect(convertRect);
        }
    }

    /**
     * Places the working chart as the value of one cell, removing the chart from its old place;
     * returns false with a message when the target is in another book, protected or unusable.
     */
    protected boolean setChartLocationInCell(CellAddress cellAddress) {
        if ((cellAddress.getBookName() != null) &&
                (cellAddress.getBookName().length() != 0) &&
                    !binderAbsName.equals(cellAddress.getAbsoluteBookName())) {
            AwManager.showErrorKey("w10112");

            return false;
        }

        // Moving from a chart sheet is refused while the book structure is protected.
        if (dataType == 2
            && chartSheet.getParent().getSpreadsheetBook().isProtectBookStructure()) {
            AwManager.showErrorKey("w11414");

            return false;
        }

        SpreadsheetBook sebook = chartSheet.getBook();

        // The target sheet is looked up by the sheet ID in the cell address.
        Worksheet anotherSheet = sebook.getSheet(cellAddress.getSheetID());

        // A protected sheet is accepted only when bit 0x2000 is set in its protection options.
        if (anotherSheet != null && anotherSheet.isProtected()
                && (anotherSheet.getProtectOption() & 0x2000) == 0) {
            AwManager.showErrorKey("w11393");

            return false;
        }

        // Only the start cell of the address is used.
        int startRow = cellAddress.getStartRow();
        int startCol = cellAddress.getStartColumn();

        // Chart sheets and cells inside array tables cannot take an in-cell chart.
        if (anotherSheet.getSheetChartFlag()
                || anotherSheet.hasArrayTable(startRow, startCol)) {
            AwManager.showErrorKey("w10112");
            return false;
        }

        // cannotInsert returns false here without a message from this method.
        if (anotherSheet.getBook().cannotInsert(anotherSheet, startRow, startCol)) {
            return false;
        }

        // Connectors are detached before the old shape is removed.
        if (solidObject != null) {
            solidObject.removeAllConnector();
        }

        // The undo history is cleared before the old chart is removed.
        UndoHelper.getCurrentUndoManager().discardAllEdits();

        ApplicationChart oChart;
        if (dialogType == 0) {
            if (dataType == 0) {
                // The floating shape is removed through the active mediator, or through the chart
                // sheet's own chart mediator when the chart lies on a chart sheet.
                EditorController mediatort = (EditorController) MainApp.getInstance()
                        .getActiveTable().getPivotValue(21, null);

                if (chartSheet.getSheetChartFlag()) {
                    mediatort = chartSheet.getIApplicationChart().getIVChart().getChartMediator();
                }

                oChart = (ApplicationChart) solidObject.getDataByPointer();
                oChart.stopEdit((GraphicsEditView) mediatort.getView());

                mediatort.getModel().removeObject(solidObject, 0);
                mediatort.getModel().fireStateChangeEvent(
                        ShapeChangeEvent.getEvent(mediatort.getView(), solidObject));

                // The old row and its data and shape cell objects are removed from srcSheet.
                AttrUtil.removeRow(srcSheet, oChart.getIndex(), srcSheet.getID());
                AttrUtil.removeCellObject(srcSheet, 48, solidObject.getDataPointer(), srcSheet.getID());
                AttrUtil.removeCellObject(srcSheet, 26, solidObject.getShapePointer(), srcSheet.getID());
            } else if (dataType == 1) {
                // An in-cell chart keeps its object while its row is removed and the cell value is
                // set to null with flag 1024.
                oChart = (ApplicationChart) chartSheet.getCellValue(
                        chartSheet.getActiveRow(), chartSheet.getActiveColumn());

                AttrUtil.removeRow(srcSheet, srcChartRow, srcSheet.getID());

                chartSheet.setCell(
                        chartSheet.getActiveRow(),
                        chartSheet.getActiveColumn(),
                        chartSheet.getCell(chartSheet.getActiveRow(), chartSheet.getActiveColumn())
                                .setCellValue(null),
                        1024);
            } else if (dataType == 2) {
                // A chart sheet loses its auxiliary links and is deleted; the stored viewport size
                // and a -210 value of 1 on attribute 19 are cleared from the working row.
                sebook.getParent().getLinkManager().clearAuxSheetLinks(new Worksheet[] { chartSheet });
                oChart = (ApplicationChart) sebook.getIApplicationChart(chartSheet.getID());

                sebook.deleteSheets(new int[] { chartSheet.getID() });
                if (ChartAttrUtil.readIntAttrFlagRow(decSheet, decChartRow, 196608, 19, -210, false) == 1) {
                    ChartAttrUtil.setIntAttrRow(decSheet, decChartRow, 196608, 19, -210, 0);
                }

                ChartDataUtils.clearAttrValue(decSheet, decChartRow, 196608, -1, -1, 16198, false);
                ChartDataUtils.clearAttrValue(decSheet, decChartRow, 196608, -1, -1, 16197, false);
            } else {
                oChart = null;
            }

            // The old row is gone, so srcChartRow is reset before a new row is copied in below.
            srcChartRow = -1;
        } else {
            oChart = null;
        }

        // A target on another sheet switches chartSheet and srcSheet to it and resets the builder
        // state.
        if (chartSheet.getID() != cellAddress.getSheetID()) {
            chartSheet = anotherSheet;
            srcSheet = anotherSheet.getAuxSheet();
            SeriesRangeBuilder.resetState();
        }

        Vector<BasicRange> vctMerge = chartSheet.getMergeVector();

        // The cell is widened to at least 200 x 120 scaled units: at scale 1.5 a column narrower
        // than 300 becomes 300 and a row lower than 180 becomes 180.
        float xScaled = Units.pixelScale;

        int width = (int) (200.0F * xScaled);
        int height = (int) (xScaled * 120.0F);

        // 要创建的图表所在的位置是否在合并范围
        boolean inMerge = false;

        if (vctMerge != null) {
            // The start cell lies in a merged range when its row and column are within the range,
            // bounds included.
            for (int i = 0; i < vctMerge.size(); i++) {
                BasicRange cr = vctMerge.elementAt(i);

                int t_startRow = cr.getStartRow();
                int t_startColumn = cr.getStartColumn();
                int t_endRow = cr.getEndRow();
                int t_endColumn = cr.getEndColumn();

                if ((startRow >= t_startRow) && (startRow <= t_endRow)
                        && (startCol >= t_startColumn)
                        && (startCol <= t_endColumn)) {
                    inMerge = true;

                    break;
                }
            }
        }

        int columnWidth = 0;
        int rowHeight = 0;

        // 如果所选区域是合并区域的话, 就不需要重设行列的宽和高了
        if (!inMerge) {
            rowHeight = chartSheet.getRowHeight(startRow);
            columnWidth = chartSheet.getColumnWidth(startCol);
        }

        // Any row left at srcChartRow is removed before the working row is copied there.
        AttrUtil.removeRow(srcSheet, srcChartRow, srcSheet.getID());

        srcChartRow = AttrUtil.copyRow(decSheet, decChartRow, srcSheet, srcChartRow, 33554432);

        // The old chart object is reused when there is one, now pointed at the new row.
        if (oChart == null) {
            oChart = new ApplicationChart(srcSheet, srcChartRow);
        } else {
            oChart.setIndex(srcChartRow);
            oChart.setSheet(srcSheet);
        }
        // Attributes -198 and 32703 are cleared on the new row.
        ChartDataUtils.clearAttrValue(srcSheet, srcChartRow, 196608, -1, -1, -198, true);
        ChartDataUtils.clearAttrValue(srcSheet, srcChartRow, 196608, -1, -1, 32703, false);
        VChart vChart = oChart.getVChart();

        vChart.setChangePos(true);
        vChart.dataChange();

        vChart.setSelectedItem(-1);

        // Column and row sizes change only outside merged ranges and only to grow.
        if (!inMerge && columnWidth < width) {
            chartSheet.setColumnWidth(startCol, width, false);
        }

        if (!inMerge && rowHeight < height) {
            chartSheet.setRowHeight(startRow, height, false);
        }

        // The chart becomes the cell value and its row is saved through the book's main save.
        chartSheet.setCellValue(startRow, startCol, oChart, 1);

        ((Chart) srcSheet.getCellObject(oChart.getIndex(), 0))
        .justSave(
            chartSheet.getParent().getMainSave(), srcSheet, srcChartRow, 0,
            false, 0);

        // Recalculation covers only the start cell; pivot requests 40, 25 and 51 then notify the
        // active table of the change.
        sebook.batchRecalculation(sebook, chartSheet, startRow, startCol,
                                      startRow, startCol);
        PivotCellProvider property = MainApp.getInstance().getActiveTable();
        property.getPivotValue(40, ColorUtil.valueOf(chartSheet.getID()));

        ((PairCallback) property.getPivotValue(25, null)).onChanged(startRow, startCol);

        property.getPivotValue(51, new int[]{(Integer) property.getPivotValue(9, null), startRow, startCol});

        chartSheet.getParent().mustSave();

        // Fires sheet event 16777216L after marking the book for saving.
        chartSheet.fireEvents(16777216L);

        ChartAttrUtil.setNeedsLayOut(srcSheet, srcChartRow, true);
        ChartAttrUtil.setNeedsDataRefresh(srcSheet, srcChartRow, true);

        // Shape model call 21 runs before the final repaint.
        chartSheet.getShapeModel().call(21, null);

        ApplicationUtil.repaintMTable(sebook, true);
        return true;
    }

    /**
     * Places the working chart as a floating shape on sheet name or on the current sheet. It
     * returns false only on protection errors. It also returns true without placing anything when
     * the source sheet has every row or every column hidden and the chart would land on it.
     */
    protected boolean setChartLocationInSheet(String name) {
        // A chart sheet cannot be turned into a floating chart while the book structure is
        // protected.
        if (dataType == 2 && chartSheet.getParent().getSpreadsheetBook().isProtectBookStructure()) {
            AwManager.showErrorKey("w11414");
            return false;
        }

        SpreadsheetBook sebook = chartSheet.getBook();
        Rectangle convertRect = new Rectangle();
        Worksheet toSheet;
        DoorsSheet auxSheet;
        int shapeName;
        // With application type 0, name must name an existing sheet; a different sheet becomes the
        // target and its auxiliary sheet receives the chart.
        if (applicationType == 0 && sebook.getSheet(name).getID() != chartSheet.getID()) {
            toSheet = sebook.getSheet(name);
            // A protected target is refused unless bit 0x2000 of its protection options is set.
            if (toSheet != null && toSheet.isProtected() && (toSheet.getProtectOption() & 0x2000) == 0) {
                AwManager.showErrorKey("w11393");
                return false;
            }
            auxSheet = toSheet.getAuxSheet();
            // The shape name attribute 32703 is carried to the target's auxiliary sheet.
            shapeName = AttrUtil.copyAttr(32703,
                    ChartAttrUtil.readIntSimple(srcSheet, srcChartRow, 196608, 32703),
                    srcSheet, toSheet.getAuxSheet(), 1);
            // Nothing is placed when the source sheet has all rows or all columns hidden and is
            // the target sheet in the same book.
            if (sourceSheet != null && SeriesRangeBuilder.isAllRowsHidden(sourceSheet)
                    && sourceSheet.getID() == toSheet.getID()
                    && sourceSheet.getParent().getBookIndex() == toSheet.getParent().getBookIndex()) {
                return true;
            }
        } else {
            // On the current sheet only the protection check applies; toSheet and auxSheet are
            // filled in later.
            if (sebook != null && sebook.getSheet(name) != null && sebook.getSheet(name).isProtected()
                    && (sebook.getSheet(name).getProtectOption() & 0x2000) == 0) {
                AwManager.showErrorKey("w11393");
                return false;
            }
            toSheet = null;
            auxSheet = null;
            shapeName = -1;
        }

        if (sourceSheet != null && SeriesRangeBuilder.isAllRowsHidden(sourceSheet)
                && sourceSheet.getID() == chartSheet.getID()
                && sourceSheet.getParent().getBookIndex() == chartSheet.getParent().getBookIndex()) {
            return true;
        }

        int cellPosition;
        boolean areaOuter;
        ShapeObject[] oldShapes;
        VChart oldVChart;
        ApplicationChart linkChart;
        // The old chart is looked up by dataType so its shapes and object can be reused.
        if (dialogType == 0) {
            if (dataType != 1) {
                if (dataType == 2) {
                    // A chart sheet's book chart is found through the main sheet's ID; if
                    // ChartCommage.callErrorDialog returns true for its shapes the method ends
                    // with true.
                    linkChart = (ApplicationChart) sebook.getIApplicationChart(chartSheet.getMainSheet().getID());
                    oldShapes = ChartAttrUtil.getSeriesSources(linkChart.getSheet(), linkChart.getIndex());
                    oldVChart = linkChart.getVChart();
                    if (ChartCommage.callErrorDialog(oldShapes)) {
                        return true;
                    }
                    VChartArea chartArea = oldVChart.getChartArea();
                    Rectangle plotRect = chartArea.getPlotRect();
                    if (oldShapes != null) {
                        areaOuter = ChartCommage.isAreaOuter(oldShapes, chartArea.getOldAreaX(),
                                chartArea.getOldAreaY(), chartArea.getOldPlotRect());
                    } else {
                        areaOuter = false;
                    }
                    // convertRect is the plot area offset by the chart area, or the full model
                    // size when the plot is empty or the shapes lie outside.
                    if (plotRect.width * plotRect.height != 0 && !areaOuter) {
                        convertRect.setBounds((int) (plotRect.getX() + chartArea.getX()),
                                (int) (plotRect.getY() + chartArea.getY()), (int) plotRect.getWidth(),
                                (int) plotRect.getHeight());
                    } else {
                        convertRect.setBounds(0, 0, oldVChart.getModelWidth(), oldVChart.getModelHeight());
                    }
                    cellPosition = 0;
                } else {
                    // A floating chart keeps its cell position for the new shape.
                    linkChart = (ApplicationChart) solidObject.getDataByPointer();
                    cellPosition = solidObject.getCellPosition();
                    oldShapes = ChartAttrUtil.getSeriesSources(linkChart.getSheet(), linkChart.getIndex());
                    oldVChart = null;
                    areaOuter = false;
                }
            } else {
                linkChart = (ApplicationChart) chartSheet.getCellValue(chartSheet.getActiveRow(),
                        chartSheet.getActiveColumn());
                cellPosition = 0;
                areaOuter = false;
                oldShapes = null;
                oldVChart = null;
            }
        } else {
            cellPosition = 0;
            areaOuter = false;
            oldShapes = null;
            linkChart = null;
            oldVChart = null;
        }

        // Without a named target the chart stays in srcSheet.
        if (auxSheet == null) {
            auxSheet = srcSheet;
        }
        // The working row is copied into the target auxiliary sheet as a new row.
        int chartRow = AttrUtil.copyRow(decSheet, decChartRow, auxSheet, -1, 33554432);
        if (shapeName != -1) {
            ChartAttrUtil.setOthersInt(auxSheet, chartRow, 196608, 32703, shapeName);
            ChartCommage.cloneTextBox(srcSheet, srcChartRow, auxSheet, chartRow);
        }
        // Shapes of the new row are rebound to the old chart's shapes when both exist.
        ShapeObject[] newShapes = ChartAttrUtil.loadSeriesSources(auxSheet, chartRow, true);
        if (oldShapes != null && newShapes != null) {
            ShapeHandleUtil.rebindConnectors(oldShapes, newShapes);
        }
        // The undo history is cleared before the old chart is removed.
        UndoHelper.getCurrentUndoManager().discardAllEdits();

        // Removal depends on dataType: the in-cell chart row and cell value, the chart sheet, or
        // the floating shape.
        if (dialogType == 0) {
            if (dataType == 1) {
                ViewParent parent = linkChart.getVChart().getParent();
                if (parent instanceof PivotCellProvider) {
                    ((PivotCellProvider) parent).getPivotValue(46, null);
                }
                AttrUtil.removeRow(srcSheet, srcChartRow, srcSheet.getID());
                chartSheet.setCell(chartSheet.getActiveRow(), chartSheet.getActiveColumn(),
                        chartSheet.getCell(chartSheet.getActiveRow(), chartSheet.getActiveColumn())
                        .setCellValue(null), 1025);
                // The active row is also marked as modified.
                chartSheet.setRowManModify(chartSheet.getActiveRow(), true, 1);
            } else if (dataType == 2) {
                // The chart sheet's auxiliary links are cleared before it is deleted, and
                // attribute 19 is cleared on the new row when its -210 value is 1.
                sebook.getParent().getLinkManager().clearAuxSheetLinks(new Worksheet[]{chartSheet});
                sebook.deleteSheets(new int[]{chartSheet.getID()});
                if (ChartAttrUtil.readIntAttrFlagRow(auxSheet, chartRow, 196608, 19, -210, false) == 1) {
                    ChartDataUtils.clearAttrValue(auxSheet, chartRow, 196608, -1, -1, 19, true);
                }
            } else if (applicationType == 0 && chartSheet.getID() != sebook.getSheet(name).getID()) {
                // A floating chart moving to another sheet has its shape deleted and its data and
                // shape cell objects removed.
                if (mediator != null) {
                    linkChart.stopEdit((GraphicsEditView) mediator.getView());
                    mediator.deleteSelectObjects();
                }
                AttrUtil.removeRow(srcSheet, srcChartRow, srcSheet.getID() | 0x2000000);
                AttrUtil.removeCellObject(srcSheet, 48, solidObject.getDataPointer(), srcSheet.getID());
                AttrUtil.removeCellObject(srcSheet, 26, solidObject.getShapePointer(), srcSheet.getID());
            } else if (applicationType == 0 && chartSheet.getID() == sebook.getSheet(name).getID()
                    || applicationType > 0 || chartSheet.getID() == sebook.getSheet(name).getID()) {
                // Staying on the same sheet removes only the old row.
                AttrUtil.removeRow(srcSheet, srcChartRow, srcSheet.getID());
            }
        }

        // The old chart object is reused and pointed at the new row when it exists.
        if (linkChart == null) {
            linkChart = new ApplicationChart(auxSheet, chartRow);
        } else {
            linkChart.setIndex(chartRow);
            linkChart.setSheet(auxSheet);
        }

        VChart vChart = linkChart.getVChart();
        // Selection and recalculation are skipped while a recalculation is pending.
        if (!SheetOptions.isRecalcPending()) {
            vChart.setSelectedItem(0, false);
        }
        vChart.setChangePos(true);
        vChart.dataChange();
        // Conversion data is set only when a chart sheet's chart was converted.
        if (oldVChart != null) {
            vChart.setConversionOut(areaOuter);
            vChart.setConversion(true);
            vChart.setOldConverRect(convertRect);
        }

        GraphicsMediator graphicsMediator =
                (GraphicsMediator) MainApp.getInstance().getActiveTable().getPivotValue(21, null);
        // Any chart shape on the current graphics model (object type 3 holding an
        // ApplicationChart) is deselected.
        ShapeObject[] currentObjects = graphicsMediator.getModel().getCurrentObjects();
        if (currentObjects != null) {
            int length = currentObjects.length;
            for (int i = 0; i < length; i++) {
                if (currentObjects[i] != null && currentObjects[i].getObjectType() == 3
                        && currentObjects[i].getDataByPointer() instanceof ApplicationChart) {
                    ((ApplicationChart) currentObjects[i].getDataByPointer()).setSelected(false);
                }
            }
        }

        if (toSheet == null) {
            toSheet = chartSheet;
        }
        // The target sheet, or the current one, is activated and selected.
        sebook.setActiveSheet(toSheet.getID());
        sebook.setSelectSheetsIndex(new int[]{sebook.getSheetIndex(toSheet)}, 1048576L);

        PivotCellProvider property = MainApp.getInstance().getActiveTable();
        EditHandler view = graphicsMediator.getView();

        // A new shape is created only when there is none; an existing floating chart keeps its
        // shape.
        if (solidObject == null) {
            float scale = Units.pixelScale;
            int defaultWidth = (int) (scale * 200.0F);
            int defaultHeight = (int) (scale * 120.0F);
            // On a chart sheet the new chart is centred on the sheet's chart: a chart of 800 x 600
            // with a 400 x 240 shape gives left 200 and top 180.
            if (toSheet.getSheetChartFlag()) {
                // 嵌入到图表工作表中
                float heightF = defaultHeight;
                // The default size is stored in model units, divided by pixelScale.
                ChartAttrUtil.setOthersInt(auxSheet, chartRow, 196608, 16198, (int) (heightF / scale));
                float widthF = defaultWidth;
                ChartAttrUtil.setOthersInt(auxSheet, chartRow, 196608, 16197, (int) (widthF / scale));
                VChart ivChart = (VChart) toSheet.getIApplicationChart().getIVChart();
                vChart.setISheet(auxSheet);
                solidObject = graphicsMediator.getSolidObject(linkChart);
                ivChart.getChartMediator().deSelectAll();
                if (!SheetOptions.isRecalcPending()) {
                    solidObject.setSelected((EditHandler) property.getPivotValue(22, null), true);
                }
                // The size is limited by the chart sheet chart's stored size in 16197 and 16198.
                int maxHeight = ChartAttrUtil.readIntSimple(auxSheet, ivChart.chartIndex, 196608, 16198);
                int maxWidth = ChartAttrUtil.readIntSimple(auxSheet, ivChart.chartIndex, 196608, 16197);
                int halfWidth = defaultWidth / 2;
                int halfHeight = defaultHeight / 2;
                solidObject.setBounds(ivChart.getWidth() / 2 - halfWidth, ivChart.getHeight() / 2 - halfHeight,
                        defaultWidth > maxWidth ? maxWidth : widthF, defaultHeight > maxHeight ? maxHeight : heightF);
                // The shape is added to the chart sheet chart's shape model and editing starts at
                // the same position and size.
                ivChart.getChartShapeModel().addObject(solidObject);
                ivChart.getChartMediator().synchronizeState(solidObject);
                vChart.setWidthScale(1.0F);
                vChart.setHeightScale(1.0F);
                linkChart.beginEdit(ivChart.getChartCanvas(), ivChart.getWidth() / 2 - halfWidth,
                        ivChart.getHeight() / 2 - halfHeight, widthF, heightF, 0.0, 1.0F);
                vChart.setScale(1.0F);
                linkChart.getVChart().setPMediator(ivChart.getChartMediator());
            } else {
                // On a normal sheet the new shape is added to the sheet's shape model, and the
                // returned undo edit is fired with undo label 3.
                solidObject = ((EditorController) property.getPivotValue(21, null)).getSolidObject(linkChart);
                solidObject.setCellPosition(cellPosition);
                UndoEdit2 edit = toSheet.getShapeModel().addObject(solidObject);
                mediator.fireUndoableEditUpdate(edit, ChartWizardConstantsObj.CHART_UNDO[3]);
                solidObject.setSelected((EditHandler) property.getPivotValue(22, null), true);
                int splitIndex = (Integer) property.getPivotValue(12, null);
                Worksheet activeSheet = auxSheet.getParent().getSpreadsheetBook().getSheet();
                int splitFreezeType = activeSheet.getSplitFreezeType(splitIndex);
                Rectangle viewRect;
                // The visible rectangle comes from the pane in use: split and freeze types 4, 8
                // and 12 take panes 2, 1 and 3 plus that pane's absolute scroll offset; other
                // types take pane 0 plus the offsets from pivots 32 and 31.
                if (view.getAppType() == 0) {
                    if (splitFreezeType == 4) {
                        viewRect = (Rectangle) property.getPivotValue(30, ColorUtil.valueOf(2));
                        Point2D viewLocation = view.getViewLocation(property, activeSheet, 2);
                        viewRect.x = (int) (viewRect.x + Math.abs(viewLocation.getX()));
                        viewRect.y = (int) (viewRect.y + Math.abs(viewLocation.getY()));
                    } else if (splitFreezeType == 8) {
                        viewRect = (Rectangle) property.getPivotValue(30, ColorUtil.valueOf(1));
                        Point2D viewLocation = view.getViewLocation(property, activeSheet, 1);
                        viewRect.x = (int) (viewRect.x + Math.abs(viewLocation.getX()));
                        viewRect.y = (int) (viewRect.y + Math.abs(viewLocation.getY()));
                    } else if (splitFreezeType == 12) {
                        viewRect = (Rectangle) property.getPivotValue(30, ColorUtil.valueOf(3));
                        Point2D viewLocation = view.getViewLocation(property, activeSheet, 3);
                        viewRect.x = (int) (viewRect.x + Math.abs(viewLocation.getX()));
                        viewRect.y = (int) (viewRect.y + Math.abs(viewLocation.getY()));
                    } else {
                        viewRect = (Rectangle) property.getPivotValue(30, ColorUtil.valueOf(0));
                        viewRect.x += ((Integer) property.getPivotValue(32, ColorUtil.valueOf(0))).intValue();
                        viewRect.y += ((Integer) property.getPivotValue(31, ColorUtil.valueOf(0))).intValue();
                    }
                } else {
                    viewRect = null;
                }

                // never larger than the default size
                int width = viewRect.width;
                // For example at scale 1 a viewport 150 wide and 500 high gives a shape 150 x 120.
                if (!(width < scale * 200.0F)) {
                    width = (int) (scale * 200.0F);
                }
                // A negative size falls back to the default.
                if (width < 0) {
                    width = (int) (scale * 200.0F);
                }
                int height = viewRect.height;
                if (!(height < scale * 120.0F)) {
                    height = (int) (scale * 120.0F);
                }
                if (height < 0) {
                    height = (int) (scale * 120.0F);
                }

                // The view rectangle is converted to model units: x and width divided by the view
                // scale, y and height by the view scale over the width to height scale; view scale
                // 2 with ratio 1 turns (400, 200) into (200, 100).
                double viewScale = view.getViewScale();
                double yViewScale = viewScale / view.getWHScale();
                viewRect.x = (int) (viewRect.x / viewScale);
                viewRect.y = (int) (viewRect.y / yViewScale);
                viewRect.width = (int) (viewRect.width / viewScale);
                viewRect.height = (int) (viewRect.height / yViewScale);
                // Bounds of the sheet area keep the new shape inside it.
                Rectangle2D.Float ssRectBound = MainApp.getInstance().getMainControl().getSsMainControl().getSSRectBound(view);

                // The shape is offset by 20 and 56 scaled units into the view; a negative x
                // becomes 1 and x is pulled back so the right edge stays within the sheet width.
                double x = viewRect.getX() + UiScale.scaled(20);
                double top = 1.0;
                if (x < 0.0) {
                    x = 1.0;
                }
                double widthD = width;
                if (x + widthD > ssRectBound.width) {
                    x = ssRectBound.width - width;
                }
                // A negative y leaves top at 1, and a bottom edge past the sheet height moves the
                // shape up to end at it.
                double y = viewRect.getY() + UiScale.scaled(56);
                if (!(y < 0.0)) {
                    top = y;
                }
                double bottom = top + height;
                double finalTop = bottom > ssRectBound.height ? ssRectBound.height - height : top;

                int left;
                // Right-to-left sheets mirror x: total width 3000, x 100 and width 200 give left
                // 2700.
                if (toSheet.getRightToLeftForTable()) {
                    left = (int) (toSheet.getTotalColumnWidth() - x - widthD);
                } else {
                    left = (int) x;
                }
                solidObject.setBounds(left, (int) finalTop, width, height);
                // The stored size is kept in model units, divided by pixelScale.
                ChartAttrUtil.setOthersInt(auxSheet, chartRow, 196608, 16198, (int) (height / scale));
                ChartAttrUtil.setOthersInt(auxSheet, chartRow, 196608, 16197, (int) (width / scale));
                vChart.setModelWidth(width);
                vChart.setModelHeight(height);
                // For an edited chart, objects listed in the row table are removed from the
                // chart's own shape model.
                if (dialogType == 0) {
                    IndexList indexList = ChartAttrUtil.getRowTable(vChart.isheet, vChart.chartIndex);
                    if (indexList != null) {
                        vChart.getChartShapeModel().removeObjects(indexList);
                        vChart.getChartMediator().deSelectAll();
                    }
                }
                ((EditorController) property.getPivotValue(21, null)).synchronizeState(solidObject);
                ((EditorController) property.getPivotValue(21, null)).setObjectSelected(false);
            }
        }

        // The chart is saved through the shape's data pointer in cell object slot 48 of the
        // shape's sheet.
        linkChart.justSave(auxSheet.getParent().getMainSave(), solidObject.getCellObjectSheet(), 48,
                solidObject.getDataPointer(), false, 0);
        ChartAttrUtil.setNeedsDataRefresh(auxSheet, chartRow, true);
        ChartAttrUtil.setNeedsLayOut(auxSheet, chartRow, true);
        toSheet.getParent().mustSave();
        // Without a pending recalculation the chart is laid out and refreshed at once.
        if (!SheetOptions.isRecalcPending()) {
            vChart.setNeedLayout(true);
            vChart.setNeedRefreshData(true);
            vChart.recalc();
            vChart.setRecalc(false);
        }
        // The sheet's shape model fires a change event for the shape, and a chart sheet's own
        // chart is deselected.
        toSheet.getShapeModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(view, solidObject, true));
        ChartObject sheetChart = toSheet.getIApplicationChart();
        if (sheetChart != null) {
            sheetChart.getIVChart().setSelectedItem(-1);
        }
        // On normal sheets the new shape becomes the selection.
        if (!SheetOptions.isRecalcPending() && !toSheet.getSheetChartFlag()) {
            ((EditorController) property.getPivotValue(21, null)).select(solidObject, true, true, true);
        }
        // Chart ranges are refreshed only when no recalculation is pending.
        if (!SheetOptions.isRecalcPending()) {
            if (!solidObject.isEditing()) {
                vChart.setSelectedItem(0, false);
                vChart.getChartMediator().deSelectAll(false);
            }
            SeriesRangeBuilder.refreshChartRanges(vChart);
        }
        return true;
    }

    /**
     * Sets or removes the title in slot 0 and records flag in bit 0 of -187; changeChartTitle
     * passes true for a name taken from the series so it can later replace or drop that title.
     */
    protected void setChartTitle(String istring, boolean flag) {
        // Null or "" removes the title object.
        if (istring == null || istring.length() == 0) {
            chartTitle = null;
            titleString = "";

            ChartDataUtils.removeObject(decSheet, decChartRow, 786432, 0);
        } else {
            // A new title is a Text using the style index in attribute 10, with "\n" appended to
            // the text.
            if (chartTitle == null) {
                int attIndex = ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, 10);
                Text text = new Text(attIndex, istring.concat("\n")
                                .toCharArray(), decSheet);
                chartTitle = text;

                ChartDataUtils.setObjectAt(decSheet, decChartRow, 786432, 0, text);
            } else {
                // An existing TextObjectEditor title keeps its own attribute index when its text
                // is set.
                if (chartTitle.getDoorsObjectType() == 4325376) {
                    ((Text) chartTitle).setText(istring.concat("\n")
                                                .toCharArray());
                } else {
                    if (ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, 10) < 0) {
                        ChartAttrUtil.getDefaultStyleId(decSheet);
                    }
                    ChartDataUtils.setObjectText(decSheet, decChartRow, 786432, 0,
                                                 istring.concat("\n"), ((TextObjectEditor) chartTitle).getAttributeIndex());
                }
            }
        }

        // Only bit 0 of -187 changes; the other bits keep their stored values.
        int others = ChartAttrUtil.readIntAttrStored(decSheet, decChartRow, 786432, 0, -187);

        others = ChartAttrUtil.setBitFlag(others, flag, 0);
        ChartAttrUtil.setIntAttrWithDefaults(decSheet, decChartRow, 786432, 0, -187, others);

        ChartAttrUtil.setNeedsLayOut(decSheet, decChartRow, true);

        // titleString keeps the text without the appended line break.
        titleString = istring;
        macroFlag = ChartAttrUtil.setBitFlag(macroFlag, true, 0);
    }

    /**
     * Stores the mode in attribute -196 and flags the row for layout.
     */
    public void setDrawingSpaceMethod(int mode) {
        ChartAttrUtil.setIntAttrSimple(decSheet, decChartRow, 196608, -196, mode);

        ChartAttrUtil.setNeedsLayOut(decSheet, decChartRow, true);
    }

    /**
     * Bit 0 of attribute -197 holds the flag; both data refresh and layout are flagged.
     */
    public void setDrawingVisibleData(boolean visible) {
        int others = ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, -197);
        others = ChartAttrUtil.setBitFlag(others, visible, 0);

        ChartAttrUtil.setIntAttrSimple(decSheet, decChartRow, 196608, -197, others);

        ChartAttrUtil.setNeedsDataRefresh(decSheet, decChartRow, true);
        ChartAttrUtil.setNeedsLayOut(decSheet, decChartRow, true);
    }

    /**
     * op 0 stores 0 in both 16422 and 16423, op 1 clears them so initFor3S later reads -1 as 1,
     * and op 2 copies both values from the backup row.
     */
    protected void setLD(int op) {
        hasLD = op;

        // Other values of op only update hasLD.
        if (op == 0) {
            ChartAttrUtil.setOthersInt(decSheet, decChartRow, 196608, 16422, 0);
            ChartAttrUtil.setOthersInt(decSheet, decChartRow, 196608, 16423, 0);
        } else if (op == 1) {
            ChartDataUtils.clearAttrValue(decSheet, decChartRow, 196608, -1, -1, 16422, false);
            ChartDataUtils.clearAttrValue(decSheet, decChartRow, 196608, -1, -1, 16423, false);
        } else if (op == 2) {
            int attr = ChartAttrUtil.readIntSimple(srcSheet, srcChartRow, 196608, 16422);
            ChartAttrUtil.setOthersInt(decSheet, decChartRow, 196608, 16422, attr);
            attr = ChartAttrUtil.readIntSimple(srcSheet, srcChartRow, 196608, 16423);
            ChartAttrUtil.setOthersInt(decSheet, decChartRow, 196608, 16423, attr);
        }
    }

    /**
     * A negative mode removes the title; any other mode creates a default title when there is
     * none, resets its stored position, and clears bit 0 of -187 so changeChartTitle no longer
     * replaces it.
     */
    public void setLayoutTitleMode(int mode) {
        if (mode < 0) {
            chartTitle = null;

            ChartDataUtils.removeObject(decSheet, decChartRow, 786432, 0);
        } else {
            if (chartTitle == null) {
                int attIndex = ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, 10);
                Text text = new Text(attIndex, ChartStrings.chartTitle
                                     .concat("\n").toCharArray(), decSheet);
                chartTitle = text;

                ChartDataUtils.setObjectAt(decSheet, decChartRow, 786432, 0, text);
            }
        }

        // Attribute 16606 stores 1 for mode 1 and 0 for every other mode, which getLayoutTitleMode
        // returns.
        ChartAttrUtil.setOthersInt(decSheet, decChartRow, 196608, 16606, mode == 1 ? 1 : 0);
        int others = ChartAttrUtil.readIntAttrStored(decSheet, decChartRow, 786432, 0, -187);

        others = ChartAttrUtil.setBitFlag(others, false, 0);
        ChartAttrUtil.setIntAttrWithDefaults(decSheet, decChartRow, 786432, 0, -187, others);

        // The title's floats 16215 to 16218 and the floats 16211 to 16214 of object kind 262144
        // are reset to -1.
        ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 0, 16215, -1.0f);
        ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 0, 16216, -1.0f);
        ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 0, 16217, -1.0f);
        ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 0, 16218, -1.0f);

        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16211, -1.0f);
        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16212, -1.0f);
        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16213, -1.0f);
        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16214, -1.0f);

        ChartAttrUtil.setNeedsLayOut(decSheet, decChartRow, true);
        repaintView();
    }

    /**
     * Like setLayoutY2TitleMode for slot 4 but without writing the rotation attributes.
     */
    public void setLayoutX2TitleMode(int mode) {
        if (mode < 0) {
            y2Title = null;

            ChartDataUtils.removeObject(decSheet, decChartRow, 786432, 4);
        } else {
            if (y2Title == null) {
                int attIndex = ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, 10);
                Text text = new Text(attIndex, ChartStrings.axisTitle
                                     .concat("\n").toCharArray(), decSheet);
                y2Title = text;

                ChartDataUtils.setObjectAt(decSheet, decChartRow, 786432, 4, text);
            }
        }

        ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 4, 16215, -1.0f);
        ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 4, 16216, -1.0f);
        ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 4, 16217, -1.0f);
        ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 4, 16218, -1.0f);

        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16211, -1.0f);
        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16212, -1.0f);
        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16213, -1.0f);
        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16214, -1.0f);

        ChartAttrUtil.setNeedsLayOut(decSheet, decChartRow, true);
        repaintView();
    }

    /**
     * Edits slot 2 when the axis layout value is odd and non-zero and slot 1 otherwise, matching
     * getLayoutXTitleMode; no rotation is written.
     */
    public void setLayoutXTitleMode(int mode) {
        if (ChartDataUtils.isOddNonZero(SeriesRangeBuilder.getAxisLayout(decSheet,
                decChartRow, true, chartType, chartSubType))) {
            if (mode < 0) {
                y1Title = null;

                ChartDataUtils.removeObject(decSheet, decChartRow, 786432, 2);
            } else {
                if (y1Title == null) {
                    int attIndex = ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, 10);
                    Text text = new Text(attIndex, ChartStrings.axisTitle
                                         .concat("\n").toCharArray(), decSheet);
                    y1Title = text;

                    ChartDataUtils.setObjectAt(decSheet, decChartRow, 786432, 2, text);
                }
            }

            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 2, 16215, -1.0f);
            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 2, 16216, -1.0f);
            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 2, 16217, -1.0f);
            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 2, 16218, -1.0f);
        } else {
            if (mode < 0) {
                xTitle = null;

                ChartDataUtils.removeObject(decSheet, decChartRow, 786432, 1);
            } else {
                if (xTitle == null) {
                    int attIndex = ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, 10);
                    Text text = new Text(attIndex, ChartStrings.axisTitle
                                         .concat("\n").toCharArray(), decSheet);
                    xTitle = text;

                    ChartDataUtils.setObjectAt(decSheet, decChartRow, 786432, 1, text);
                }
            }

            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 1, 16215, -1.0f);
            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 1, 16216, -1.0f);
            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 1, 16217, -1.0f);
            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 1, 16218, -1.0f);
        }

        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16211, -1.0f);
        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16212, -1.0f);
        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16213, -1.0f);
        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16214, -1.0f);

        ChartAttrUtil.setNeedsLayOut(decSheet, decChartRow, true);
        repaintView();
    }

    /**
     * Mode 0 stores rotation -255 = 90 and -256 = 0, mode 1 stores 0 and 1, mode 2 stores 0 and 0;
     * getLayoutY2TitleMode maps these back, and mode 3 or higher leaves them as they were.
     */
    public void setLayoutY2TitleMode(int mode) {
        if (mode < 0) {
            y2Title = null;

            ChartDataUtils.removeObject(decSheet, decChartRow, 786432, 4);
        } else {
            if (y2Title == null) {
                int attIndex = ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, 10);
                Text text = new Text(attIndex, ChartStrings.axisTitle
                                     .concat("\n").toCharArray(), decSheet);
                y2Title = text;

                ChartDataUtils.setObjectAt(decSheet, decChartRow, 786432, 4, text);
            }

            if (mode == 0) {
                ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 4, 26, -255, 90);
                ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 4, 26, -256, 0);
            } else if (mode == 1) {
                ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 4, 26, -255, 0);
                ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 4, 26, -256, 1);
            } else if (mode == 2) {
                ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 4, 26, -255, 0);
                ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 4, 26, -256, 0);
            }
        }

        ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 4, 16215, -1.0f);
        ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 4, 16216, -1.0f);
        ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 4, 16217, -1.0f);
        ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 4, 16218, -1.0f);

        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16211, -1.0f);
        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16212, -1.0f);
        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16213, -1.0f);
        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16214, -1.0f);

        ChartAttrUtil.setNeedsLayOut(decSheet, decChartRow, true);
        repaintView();
    }

    /**
     * Writes the same mode encoding as setLayoutY2TitleMode on slot 1 when the axis layout value
     * is odd and non-zero and on slot 2 otherwise.
     */
    public void setLayoutYTitleMode(int mode) {
        if (ChartDataUtils.isOddNonZero(SeriesRangeBuilder.getAxisLayout(decSheet,
                decChartRow, true, chartType, chartSubType))) {
            if (mode < 0) {
                xTitle = null;

                ChartDataUtils.removeObject(decSheet, decChartRow, 786432, 1);
            } else {
                if (xTitle == null) {
                    int attIndex = ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, 10);
                    Text text = new Text(attIndex, ChartStrings.axisTitle
                                         .concat("\n").toCharArray(), decSheet);
                    xTitle = text;

                    ChartDataUtils.setObjectAt(decSheet, decChartRow, 786432, 1, text);
                }

                if (mode == 0) {
                    ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 1, 26, -255, 90);
                    ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 1, 26, -256, 0);
                } else if (mode == 1) {
                    ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 1, 26, -255, 0);
                    ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 1, 26, -256, 1);
                } else if (mode == 2) {
                    ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 1, 26, -255, 0);
                    ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 1, 26, -256, 0);
                }
            }

            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 1, 16215, -1.0f);
            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 1, 16216, -1.0f);
            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 1, 16217, -1.0f);
            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 1, 16218, -1.0f);
        } else {
            if (mode < 0) {
                y1Title = null;

                ChartDataUtils.removeObject(decSheet, decChartRow, 786432, 2);
            } else {
                if (y1Title == null) {
                    int attIndex = ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, 10);
                    Text text = new Text(attIndex, ChartStrings.axisTitle
                                         .concat("\n").toCharArray(), decSheet);
                    y1Title = text;

                    ChartDataUtils.setObjectAt(decSheet, decChartRow, 786432, 2, text);
                }

                if (mode == 0) {
                    ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 2, 26, -255, 90);
                    ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 2, 26, -256, 0);
                } else if (mode == 1) {
                    ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 2, 26, -255, 0);
                    ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 2, 26, -256, 1);
                } else if (mode == 2) {
                    ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 2, 26, -255, 0);
                    ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 2, 26, -256, 0);
                }
            }

            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 2, 16215, -1.0f);
            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 2, 16216, -1.0f);
            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 2, 16217, -1.0f);
            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 2, 16218, -1.0f);
        }

        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16211, -1.0f);
        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16212, -1.0f);
        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16213, -1.0f);
        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16214, -1.0f);

        ChartAttrUtil.setNeedsLayOut(decSheet, decChartRow, true);
        repaintView();
    }

    /**
     * Same mode encoding for the series axis title in slot 9.
     */
    public void setLayoutZTitleMode(int mode) {
        if (mode < 0) {
            seriesTitle = null;

            ChartDataUtils.removeObject(decSheet, decChartRow, 786432, 9);
        } else {
            if (seriesTitle == null) {
                int attIndex = ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, 10);
                Text text = new Text(attIndex, ChartStrings.axisTitle
                                     .concat("\n").toCharArray(), decSheet);
                seriesTitle = text;

                ChartDataUtils.setObjectAt(decSheet, decChartRow, 786432, 9, text);
            }

            if (mode == 0) {
                ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 9, 26, -255, 90);
                ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 9, 26, -256, 0);
            } else if (mode == 1) {
                ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 9, 26, -255, 0);
                ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 9, 26, -256, 1);
            } else if (mode == 2) {
                ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 9, 26, -255, 0);
                ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 9, 26, -256, 0);
            }
        }

        ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 9, 16215, -1.0f);
        ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 9, 16216, -1.0f);
        ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 9, 16217, -1.0f);
        ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 9, 16218, -1.0f);

        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16211, -1.0f);
        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16212, -1.0f);
        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16213, -1.0f);
        ChartAttrUtil.setFloatAttrDefault(decSheet, decChartRow, 262144, 16214, -1.0f);

        ChartAttrUtil.setNeedsLayOut(decSheet, decChartRow, true);
        repaintView();
    }

    /**
     * Stores 1 or 0 in attribute 16628 of the legend object.
     */
    public void setLegendOver(boolean ifover) {
        isLegendOver = ifover;

        ChartAttrUtil.setOthersInt(decSheet, decChartRow, 458752, 16628, ifover ? 1 : 0);
    }

    /**
     * Sets the legend position in 16220 and clears the legend geometry floats 16221 to 16224, so
     * initOption reads the stored position instead of reporting a moved legend.
     */
    public void setLegendPos(int pos) {
        legendPosition = pos;

        ChartAttrUtil.setOthersInt(decSheet, decChartRow, 458752, 16220, pos);

        // 图例位置和大小恢复默认
        ChartDataUtils.clearAttrValue(decSheet, decChartRow, 458752, -1, -1, 16221, false);
        ChartDataUtils.clearAttrValue(decSheet, decChartRow, 458752, -1, -1, 16222, false);
        ChartDataUtils.clearAttrValue(decSheet, decChartRow, 458752, -1, -1, 16223, false);
        ChartDataUtils.clearAttrValue(decSheet, decChartRow, 458752, -1, -1, 16224, false);

        // Floats 16211 to 16214 of object kind 262144 are cleared as well.
        ChartDataUtils.clearAttrValue(decSheet, decChartRow, 262144, -1, -1, 16211, false);
        ChartDataUtils.clearAttrValue(decSheet, decChartRow, 262144, -1, -1, 16212, false);
        ChartDataUtils.clearAttrValue(decSheet, decChartRow, 262144, -1, -1, 16213, false);
        ChartDataUtils.clearAttrValue(decSheet, decChartRow, 262144, -1, -1, 16214, false);

        // Attribute 16225 is 0 for positions 1 and 3 and 1 for positions 2, 4 and 5; other
        // positions leave it unchanged.
        if (pos == 1 || pos == 3) {
            ChartAttrUtil.setOthersInt(decSheet, decChartRow, 458752, 16225, 0);
        } else if (pos == 4 || pos == 2 || pos == 5) {
            ChartAttrUtil.setOthersInt(decSheet, decChartRow, 458752, 16225, 1);
        }

        macroFlag = ChartAttrUtil.setBitFlag(macroFlag, true, 3);
        ChartAttrUtil.setNeedsLayOut(decSheet, decChartRow, true);
    }

    /**
     * Applies a new source range without a paste type.
     */
    public int setSeriesRanges(String range, int type, boolean forced) {
        return setSeriesRanges(range, type, forced, -1);
    }

    /**
     * Rebuilds the working chart's series from range text; returns 0 on success or when the range
     * empties the chart, or a positive message code such as 10071 when the range cannot be used.
     */
    public int setSeriesRanges(String range, int type, boolean forced, int pastType) {

        // 判断当前选中源数据是否图表当前数据源
        if (rangeString.equals(range)
                && type == (isRow ? 1 : 2) && !forced) {
            // Nothing changes when range and orientation are unchanged and forced is false; type 1
            // means by row, 2 by column, and type 0 never matches so it always rebuilds.
            return 0;
        }
        rangeString = range;

        macroFlag = ChartAttrUtil.setBitFlag(macroFlag, true, 7);

        // Null or "" empties the chart: the source row is set to null, the series row to the
        // cleared array, and attributes 16208, 16210 and 16203 are cleared.
        if ((range == null) || range.equals("")) {
            sourceArray = null;
            changeType_error = -1;
            seriesNames = null;
            isRange = false;

            isRow = type == 1;
            seriesArray = null;

            macroRangeString = "";
            sourceRow = decSheet.modifyRowObject(sourceRow, null);
            seriesRow = decSheet.modifyRowObject(seriesRow, seriesArray);

            ChartDataUtils.clearAttrValue(decSheet, decChartRow, 196608, -1, -1, 16208, false);
            ChartDataUtils.clearAttrValue(decSheet, decChartRow, 196608, -1, -1, 16210, false);
            ChartDataUtils.clearAttrValue(decSheet, decChartRow, 196608, -1, -1, 16203, false);

            ChartAttrUtil.setNeedsDataRefresh(decSheet, decChartRow, true);
            ChartAttrUtil.setNeedsLayOut(decSheet, decChartRow, true);

            return 0;
        }

        Vector vt = new Vector<>();

        // collectRanges fills vt from the text and returns the sheet the ranges refer to, or null
        // when the text is not usable.
        sourceSheet = SeriesRangeBuilder.collectRanges(range, vt, chartSheet);
        if (sourceSheet == null) {
            return 10071;
        }

        int tmpChartType = chartType;

        // With more than one series group, bit 3 of -189 on axis object 0 or 2 makes the build use
        // type 0.
        if (viewNum > 1) {
            int graphFlag = ChartAttrUtil.readIntAttrStored(decSheet, decChartRow, 131072, 0, -189);
            int graphFlagE = ChartAttrUtil.readIntAttrStored(decSheet, decChartRow, 131072, 2, -189);

            if (ChartAttrUtil.isBitSet(graphFlag, 3) || ChartAttrUtil.isBitSet(graphFlagE, 3)) {
                tmpChartType = 0;
            }
        }

        // Rows of the current objects of kinds 720896 and 589824 are copied so they can be linked
        // back if the build fails.
        int firstIndex = ChartAttrUtil.findSubObjectRow(decSheet, decChartRow, 720896);
        int lastIndex = ChartAttrUtil.findSubObjectRow(decSheet, decChartRow, 589824);

        // keep copies so the old source can be restored on failure
        if (sourceArray != null) {
            firstIndex = AttrUtil.copyRow(decSheet, firstIndex, decSheet, -1, 33554432);
            lastIndex = AttrUtil.copyRow(decSheet, lastIndex, decSheet, -1, 33554432);

            // The chart's links to the old rows are cleared before the build.
            ChartDataUtils.clearAttrValue(decSheet, decChartRow, 196608, -1, -1, 16210, false);
            ChartDataUtils.clearAttrValue(decSheet, decChartRow, 196608, -1, -1, 16208, false);

            sourceArray = null;
            sourceRow = -1;
        }

        if (vt.size() == 1) {
            BasicRange cr = (BasicRange) vt.get(0);

            if (cr.getStartColumn() == cr.getEndColumn()
                    && cr.getStartRow() == cr.getEndRow()) {
                CellModel cellModel = sourceSheet.getCell(cr.getStartRow(), cr.getStartColumn());
                // A single cell that is missing or holds no value empties the chart as above,
                // clearing attribute 16205 too.
                if (cellModel == null || cellModel.getCellValue() == null) {
                    sourceArray = null;

                    changeType_error = -1;
                    seriesNames = null;

                    isRange = false;

                    isRow = (type == 1);
                    seriesArray = null;

                    macroRangeString = "";
                    sourceRow = decSheet.modifyRowObject(sourceRow, null);
                    seriesRow = decSheet.modifyRowObject(seriesRow, seriesArray);

                    ChartDataUtils.clearAttrValue(decSheet, decChartRow, 196608, -1, -1, 16208, false);
                    ChartDataUtils.clearAttrValue(decSheet, decChartRow, 196608, -1, -1, 16210, false);
                    ChartDataUtils.clearAttrValue(decSheet, decChartRow, 196608, -1, -1, 16203, false);
                    ChartDataUtils.clearAttrValue(decSheet, decChartRow, 196608, -1, -1, 16205, false);

                    ChartAttrUtil.setNeedsDataRefresh(decSheet, decChartRow, true);
                    ChartAttrUtil.setNeedsLayOut(decSheet, decChartRow, true);
                    return 0;
                }
            }
        }

        // isFromCtl is true when the source cells are in another workbook, checking the host
        // workbook for an external book.
        boolean isFromCtl;
        if (decSheet.getParent().isExternal()) {
            isFromCtl = (DoorsRegistry.getHostWorkbook(decSheet.getParent()).getBookIndex()
                         != sourceSheet.getParent().getBookIndex());
        } else {
            isFromCtl = (decSheet.getParent().getBookIndex()
                         != sourceSheet.getParent().getBookIndex());
        }

        // pastType is passed on to the builder; -1 means no paste type.
        int reCode_Value = SeriesRangeBuilder.buildRanges(decSheet, decChartRow,
                tmpChartType, vt, type, sourceSheet, chartSheet, isFromCtl, pastType);

        // On failure the chart is linked back to the copied rows through 16208 and 16210, and
        // sourceArray is reread from them.
        if (reCode_Value > 0) {
            ChartAttrUtil.setOthersInt(decSheet, decChartRow, 196608, 16208, firstIndex);
            ChartAttrUtil.setOthersInt(decSheet, decChartRow, 196608, 16210, lastIndex);

            sourceArray = ChartDataUtils.getObjectsOfType(decSheet, decChartRow, 720896);
            sourceRow = firstIndex;
            return reCode_Value;
        }

        sourceArray = SeriesRangeBuilder.getSources();
        // With no sources the working row is replaced by a new empty chart row, the preview is
        // pointed at it, and code 10071 is returned.
        if (sourceArray == null || sourceArray.length == 0) {
            rangeString = "";
            changeType_error = -1;
            seriesNames = null;
            isRange = false;
            macroRangeString = "";

            isRow = (type == 1);

            AttrUtil.removeRow(decSheet, decChartRow, decSheet.getID());
            decChartRow = decSheet.setSingleRowObject(new Chart[]{new Chart()});

            tempChartRow = AttrUtil.copyRow(decSheet, decChartRow, decSheet, -1, 33554432);

            dialogChart.chartIndex = decChartRow;

            return 10071;
        } else if (chartType == 9) {
            int len = sourceArray.length;
            // Type 9 with the wrong count (3 for subtype 0, 4 for 1 and 2, 5 for 3) keeps the
            // rebuilt series, stores orientation and returns 0 with error 3, skipping the option
            // and label refresh below.
            if ((chartSubType == 0) && (len != 3)
                    || ((chartSubType == 1) || (chartSubType == 2)) && (len != 4)
                    || (chartSubType == 3) && (len != 5)) {
                SeriesRangeBuilder.rebuildSeries(
                    decSheet, decChartRow, srcSheet, srcChartRow, sourceArray, false);

                sourceArray = ChartDataUtils.getObjectsOfType(decSheet, decChartRow, 720896);

                seriesArray = ChartDataUtils.getObjectsOfType(decSheet, decChartRow, 655360);

                sourceRow = ChartAttrUtil.findSubObjectRow(decSheet, decChartRow, 720896);
                seriesRow = ChartAttrUtil.findSubObjectRow(decSheet, decChartRow, 655360);

                initSeriesNameString();

                // Type 0 takes the builder's orientation; otherwise type 1 means by row.
                isRow = type == 0
                        ? (SeriesRangeBuilder.isLastByRow()) : (type == 1);

                int after = ChartAttrUtil.setBitFlag(
                        ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, -197), isRow, 8);

                ChartAttrUtil.setIntAttrSimple(decSheet, decChartRow, 196608, -197, after);
                isRange = SeriesRangeBuilder.canMergeSeries(isRow,
                        decSheet, sourceSheet, decChartRow);
                changeType_error = isSeriesEmpty() ? -1 : 3;
                return 0;
            }

            changeType_error = isSeriesEmpty() ? -1 : 0;
            SeriesRangeBuilder.setSeriesSourcesDefault(
                    decSheet, decChartRow, sourceArray, chartSubType);
            // Type 9 with the right count gets default sources and axis enables recomputed.
            initAxisExit();
        } else {
            changeType_error = isSeriesEmpty() ? -1 : 0;

            // Existing charts rebuild series against the backup row; new or template based charts
            // rebuild against the working row itself.
            if (dialogType != 0 && !useTemplet) {
                SeriesRangeBuilder.rebuildSeries(decSheet,
                        decChartRow, srcSheet, srcChartRow, sourceArray,
                        false);
            } else {
                SeriesRangeBuilder.rebuildSeries(decSheet,
                        decChartRow, decSheet, decChartRow, sourceArray,
                        false);
            }

            // A negative srcChartRow marks a chart without a backup row, whose type attributes are
            // reset unless a template is used.
            if (srcChartRow < 0 && !useTemplet) {
                SeriesRangeBuilder.resetTypeAttrs(decSheet, decChartRow, -1);
            }

            // Type 8 with one series that has neither values (32761) nor a value range (16239) is
            // flagged with error 1 unless the series is empty.
            if (chartType == 8
                    && sourceArray.length == 1
                    && SeriesRangeBuilder.getSeriesValues(
                        decSheet, (SeriesSource) sourceArray[0], 32761) == null
                    && SeriesRangeBuilder.findSeriesRange(
                        (SeriesSource) sourceArray[0], 16239, decSheet, decChartRow) == null) {
                changeType_error = !isSeriesEmpty() ? 1 : -1;
            }
        }

        // Trend lines are cloned onto the working row from itself for dialog type 0, and from the
        // backup row otherwise.
        if (dialogType == 0) {
            SeriesRangeBuilder.cloneTrendLines(decSheet, decChartRow, decSheet, decChartRow);
        } else {
            SeriesRangeBuilder.cloneTrendLines(decSheet, decChartRow, srcSheet, srcChartRow);
        }

        // The arrays and rows are reread because rebuilding replaced them.
        sourceArray = ChartDataUtils.getObjectsOfType(decSheet, decChartRow, 720896);
        seriesArray = ChartDataUtils.getObjectsOfType(decSheet, decChartRow, 655360);
        sourceRow = ChartAttrUtil.findSubObjectRow(decSheet, decChartRow, 720896);
        seriesRow = ChartAttrUtil.findSubObjectRow(decSheet, decChartRow, 655360);
        // The builder's final orientation is stored in bit 8 of -197.
        isRow = SeriesRangeBuilder.isLastByRow();

        int after = ChartAttrUtil.setBitFlag(
                ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, -197), isRow, 8);

        ChartAttrUtil.setIntAttrSimple(decSheet, decChartRow, 196608, -197, after);

        // The packed type is stored again, since the build may have used tmpChartType.
        int mod = (chartType << 16) + chartSubType;
        ChartAttrUtil.setOthersInt(decSheet, decChartRow, 196608, 16209, mod);

        // isRange and macroRangeString follow the builder's range text.
        rangeString = SeriesRangeBuilder.getMessage();
        isRange = rangeString.length() > 0;
        macroRangeString = rangeString;

        // Series names must be rebuilt before changeChartTitle, and initOption and initDataLabel
        // then refresh the option and label state for the new series.
        initSeriesNameString();
        changeChartTitle();

        initOption();
        initDataLabel();

        // The preview is pointed at decChartRow, which may have changed.
        dialogChart.chartIndex = decChartRow;

        // Both data refresh and layout are flagged so the preview redraws with the new series.
        ChartAttrUtil.setNeedsDataRefresh(decSheet, decChartRow, true);
        ChartAttrUtil.setNeedsLayOut(decSheet, decChartRow, true);

        return 0;
    }

    /**
     * Bit 2 of attribute -197 controls the data table; macroFlag bit 5 records the change.
     */
    public void setShowDataTable(boolean flag) {
        int others = ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, -197);
        others = ChartAttrUtil.setBitFlag(others, flag, 2);

        ChartAttrUtil.setIntAttrSimple(decSheet, decChartRow, 196608, -197, others);

        macroFlag = ChartAttrUtil.setBitFlag(macroFlag, true, 5);
        ChartAttrUtil.setNeedsLayOut(decSheet, decChartRow, true);
        showDataTable = flag;
    }

    /**
     * Bit 0 of attribute -192 on object kind 393216 controls the table key; macroFlag bit 5
     * records the change.
     */
    public void setTableDrawKey(boolean flag) {
        int others = ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 393216, -192);
        others = ChartAttrUtil.setBitFlag(others, flag, 0);

        ChartAttrUtil.setIntAttrSimple(decSheet, decChartRow, 393216, -192, others);

        macroFlag = ChartAttrUtil.setBitFlag(macroFlag, true, 5);
        ChartAttrUtil.setNeedsLayOut(decSheet, decChartRow, true);
        showTableKey = flag;
    }

    /**
     * Sets or removes the title in slot 1; the same text returns at once, while null or "" removes
     * the title.
     */
    public void setXTitle(String istring) {
        if ((istring != null)
                && istring.equals(xAxis0String)) {
            return;
        }

        if (istring == null || istring.length() == 0) {
            xTitle = null;

            ChartDataUtils.removeObject(decSheet, decChartRow, 786432, 1);
        } else {
            // A new title gets "\n" appended and, when the axis layout value is odd and non-zero,
            // rotation -255 set to 90.
            if (xTitle == null) {
                int attIndex = ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, 10);
                xTitle = new Text(attIndex, (istring.concat("\n"))
                                .toCharArray(), decSheet);

                if (ChartDataUtils.isOddNonZero(SeriesRangeBuilder.getAxisLayout(decSheet,
                                decChartRow, true, chartType, chartSubType))) {
                    ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 1, 26, -255, 90);
                }

                ChartDataUtils.setObjectAt(decSheet, decChartRow, 786432, 1, xTitle);
            } else {
                // A TextObjectEditor title keeps its own attribute index.
                if (xTitle.getDoorsObjectType() == 4325376) {
                    ((Text) xTitle).setText(
                        istring.concat("\n").toCharArray());
                } else {
                    ChartDataUtils.setObjectText(decSheet, decChartRow, 786432, 1,
                                                 istring.concat("\n"), ((TextObjectEditor) xTitle).getAttributeIndex());
                }
            }

            // Only the first two position floats, 16215 and 16216, are reset for this title.
            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 1, 16215, -1.0f);
            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 1, 16216, -1.0f);
        }

        ChartAttrUtil.setNeedsLayOut(decSheet, decChartRow, true);

        // The text is kept as given, so it may be null after a removal.
        xAxis0String = istring;

        macroFlag = ChartAttrUtil.setBitFlag(macroFlag, true, 0);
    }

    /**
     * Sets or removes the title in slot 2; rotation 90 is set only when the axis layout value is
     * not odd and non-zero, the reverse of setXTitle.
     */
    public void setYTitle(String istring) {
        if ((istring != null)
                && istring.equals(yAxis0String)) {
            return;
        }

        if (istring == null || istring.length() == 0) {
            y1Title = null;

            ChartDataUtils.removeObject(decSheet, decChartRow, 786432, 2);
        } else {
            if (y1Title == null) {
                int attIndex = ChartAttrUtil.readIntAttrStoredFlag(decSheet, decChartRow, 196608, 10);
                y1Title = new Text(attIndex, (istring.concat("\n"))
                                .toCharArray(), decSheet);

                // All four position floats 16215 to 16218 are reset after the text is set.
                if (!ChartDataUtils.isOddNonZero(SeriesRangeBuilder.getAxisLayout(decSheet,
                                decChartRow, true, chartType, chartSubType))) {
                    ChartAttrUtil.setIntAttrStored(decSheet, decChartRow, 786432, 2, 26, -255, 90);
                }

                ChartDataUtils.setObjectAt(decSheet, decChartRow, 786432, 2, y1Title);
            } else {
                if (y1Title.getDoorsObjectType() == 4325376) {
                    ((Text) y1Title).setText(
                        istring.concat("\n").toCharArray());
                } else {
                    ChartDataUtils.setObjectText(decSheet, decChartRow, 786432, 2,
                                                 istring.concat("\n"), ((TextObjectEditor) y1Title).getAttributeIndex());
                }
            }

            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 2, 16215, -1.0f);
            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 2, 16216, -1.0f);
            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 2, 16217, -1.0f);
            ChartAttrUtil.setFloatAttrNoLog(decSheet, decChartRow, 786432, 2, 16218, -1.0f);
        }

        ChartAttrUtil.setNeedsLayOut(decSheet, decChartRow, true);

        // Stored as given, without the appended line break.
        yAxis0String = istring;

        macroFlag = ChartAttrUtil.setBitFlag(macroFlag, true, 0);
    }

    /**
     * True when either series group's first series has category type 3, as found by initFor3S.
     */
    protected boolean showLD() {
        return showLD;
    }
}
