package emo.chart.control;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import app.chart.ChartObject;
import app.chart.view.ChartController;
import app.chart.view.ChartObjectModel;
import app.chart.view.ChartView;
import app.chart.render.AppUtil;
import app.chart.render.BorderStyles;
import app.chart.render.ChartLabelRenderer;
import app.chart.strings.ChartStrings;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.render.ShapeRenderer;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Paint;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.Stroke;
import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.image.WritableRaster;

import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ApplicationChart;
import emo.chart.model.ChartDataUtils;
import emo.chart.model.ChartSeriesData;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ColorUtil;
import emo.commonkit.UndoHelper;
import emo.commonkit.Units;
import emo.commonkit.font.GraphicsContext;
import emo.commonobj.chart.Chart;
import emo.commonobj.pg.ColorScheme;
import app.commonobj.style.TextAttribute2;
import emo.doors.DoorsSheet;
import emo.doors.IndexList;
import emo.doors.SharedAttrLib;
import emo.doors.undo.EUndoManager;
import emo.ebeans.Theme;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.Text;
import emo.ss.ctrl.SheetView;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.wp.control.TextObject;

import java.util.ArrayList;

/**
 * Serves both as the Android container for the shape-layer ChartView and as the
 * app.chart.ChartView that other chart code queries for data, scales and selection; most chart
 * state is read on demand from isheet at chartIndex through ChartAttrUtil and ChartDataUtils
 * instead of being held in fields.
 */
public class VChart extends AbsoluteLayout implements app.chart.ChartView {

	private VChartArea chartArea;
	private int colorMode;
	private ChartController chartMediator;
	private Rectangle circleRect;
	/**
	 * Packed hit position set by pick, mouseReleased and setDataIndex: getWord and mouseReleased
	 * read the series from the high 16 bits and the point from the low 16 bits, both counted from
	 * 1, and pick resets it to 0.
	 */
	private int dataIndex;
	private int dragPoint;
	private Point dragPoints;
	private int dragX;
	private int dragY;
	private int drawIndex = -1;
	private ShapeObject moveObj;
	private int moveX;
	private int moveY;
	private Rectangle oldConverRect;
	private int pressedX;
	private int pressedY;
	private ChartObjectModel shapeModel;
	private ChartView shapeView;
	private com.android.java.awt.geom.Arc2D smallArc;
	private VTitle subXScaleTitle;
	private VTitle subYScaleTitle;
	private Text text;
	private TextObjectEditor textPane;
	private TextObjectEditor textPane2;
	private VTitle title;
	private com.android.java.awt.geom.Arc2D topArc;
	private boolean trans;
	private int upDown;
	/**
	 * Source chart for print and dialog copies; when isPrintChart or isDialogChart is set,
	 * paintShape reads this chart's rows instead of its own and attaches it to the shape model.
	 */
	private VChart viewChart;
	private boolean changePos;
	private double chartPercent;
	private String[][] categoryLabels;
	private String[][] categoryLabels2;
	/**
	 * Each of the ...Changed flags marks a cached array as stale; the matching getter rebuilds
	 * that cache once and clears the flag, and initAllSeriesValues sets the flags for whatever it
	 * did not load itself.
	 */
	private boolean categoryLabelsChanged;
	private boolean categoryLabels2Changed;
	private ColorScheme colorScheme;
	/**
	 * Maps display position to real series index, filled by initAllSeriesValues, so position i of
	 * yValues, xValues, zValues and nameValues belongs to series seriesIndexMap[i]; mapSeriesIndex
	 * searches it linearly.
	 */
	private int[] seriesIndexMap;
	private View component;
	private EditHandler container;
	private double[] categoryValues;
	private boolean categoryValuesChanged;
	private boolean isTitleAdujst;
	private int isFirst;
	private boolean isFirstCreate;
	private boolean isLegendAdujst;
	private boolean isLinkChart;
	private boolean isXTitleAdujst;
	private boolean isYTitleAdujst;
	private boolean formatCategoryChanged;
	private String[][] formatCategoryLabels;
	private String[][] formatCategoryLabels2;
	private boolean formatCategoryChanged2;
	private boolean xValuesStringChanged;
	/**
	 * The sheet and row that hold this chart; every attribute, series and title read goes through
	 * this pair, and dispose sets isheet to null.
	 */
	public DoorsSheet isheet;
	public int chartIndex;
	private EUndoManager chartUndoManager;
	private boolean isConversion;
	private int pieTipV;
	private int piePickDataIndex;
	private VLegend legend;
	/**
	 * Starts true and is set again when the width scale changes or the stored layout flag is
	 * taken; while true, recalc lays the elements out even if the data did not change.
	 * noNeedLayout clears it after every full paint.
	 */
	private boolean needLayout = true;
	/**
	 * Current selection code: -1 for none, 0 or 1 for the whole chart, 7, 9 and 8 for the main, X
	 * and Y titles; getEditComponent also maps 15, 16, 23, 24, 25 and 34 to the scale, secondary
	 * and Z title views.
	 */
	private int selectItem = -1;
	private ApplicationChart appChart;
	/**
	 * Font scale used by getShareTextAttIndex and getDataTableShareTextAttIndex when the relevant
	 * auto-scale attribute is not 0; dialog charts always use it multiplied by 0.78125.
	 */
	private float scale = 1.0F;
	private boolean needRefreshData = true;
	/**
	 * Cleared by paintShape only after the shape model received a non-empty row table, so a chart
	 * with no rows retries the refresh on every paint.
	 */
	private boolean needRefreshShape = true;
	/**
	 * When set and no title is selected, drawHandler draws the whole-chart handles, unless
	 * UndoHelper reports chart mode.
	 */
	private boolean needPaintChartHandler = false;
	private boolean isConversionOut;
	private boolean isPrintChart;
	private boolean isSheetChart;
	private boolean isChildChart;
	private boolean isDialogChart;
	private double[][] zValues;
	private boolean zValuesChanged;
	private double[][] xValues;
	private boolean xValuesChanged;
	private double[][] yValues;
	private String[][] formatXValues;
	private boolean formatXChanged;
	private String[][] formatYValues;
	private boolean formatYChanged;
	private int[][] xNFInfo;
	private int[][] yNFInfo;
	private boolean isFloatConversion;
	private boolean isRecalc = true;
	private VTitle xTitle;
	private VTitle yTitle;
	private VTitle xScaleTitle;
	private VTitle yScaleTitle;
	private VTitle ySecTitle;
	private VTitle zTitle;
	private float widthScale = 1.0F;
	private float heightScale = 1.0F;
	private boolean isPiePick;
	private boolean isPieDrag;
	/**
	 * Last height of the parent SheetView seen by onDraw; a different height marks the stored
	 * Chart for data refresh and layout.
	 */
	private int parentHeight;
	private boolean isSecondPie;
	private String[] nameValues;
	private float oldWidth;
	private float oldHeight;
	/**
	 * Off-screen image returned by getBufferedImage; kept between calls so a request of the same
	 * size only clears it instead of allocating.
	 */
	private BufferedImage image;
	private float oldWidthScale = 1.0F;
	private boolean isChartDrag;
	private boolean isDrag;
	private boolean isChangeStyleThumbnail;
	private int ydragX;
	private boolean isToolTipDrag;
	private int state = -1;
	private boolean isDragMin;
	private Point pShowDragTip;
	private boolean isShowDragTip = true;
	private boolean isDragLimit;
	/**
	 * Chart size in unscaled model units, derived as view size divided by widthScale and
	 * heightScale in onSizeChanged and setBounds; getModelWidth and getModelHeight subtract the
	 * shadow width from it.
	 */
	private int modelWidth;
	private int modelHeight;
	private boolean[] isXValuesString;
	private boolean isDrawEdit;
	private boolean isCategoryString;
	private boolean isCategoryString2;
	private boolean isAreaOut;
	private boolean isLegendSelected;
	private double oldChartPercent;
	private int maxPointNum;
	/**
	 * Title text cached per title index (0 main, 1 X, 2 Y) by addTitle, so text entered in a
	 * temporary call is reapplied when the same title is later added for real.
	 */
	private SparseArray<String> titleContentMap = new SparseArray<>();

	/**
	 * Builds the plot area, turns on a software layer and clears the will-not-draw flag so onDraw
	 * runs for this ViewGroup, then creates the shape layer through init.
	 */
	public VChart(DoorsSheet chart, int index) {
		super(MainTool.getContext());
		ShapeRenderer.useSoftwareLayer(this);
		isheet = chart;
		chartIndex = index;
		chartArea = new VChartArea(this);
		setWillNotDraw(false);
		init();
	}

	/**
	 * Same as the two-argument constructor, then records the ApplicationChart used by selection,
	 * editing and paste-link calls; with the other constructor appChart stays null.
	 */
	public VChart(DoorsSheet chart, int index, ApplicationChart app) {
		this(chart, index);
		appChart = app;
	}

	/**
	 * Draws selection handles for the selected main, X or Y title while it is not being edited, or
	 * the whole-chart handles when needPaintChartHandler is set. The clip is narrowed to the
	 * scaled model area; X and Y title handles are drawn after translating to the plot view origin
	 * because their drawing areas are in plot coordinates. The whole-chart branch calls
	 * GraphicsUtil.restore before drawing and GraphicsUtil.c after, so the final restore still
	 * pairs with a saved state.
	 */
	private void drawHandler(Graphics g, float w, float h) {
		// Nothing is selected, so no handles are drawn and the graphics state is left untouched.
		if (selectItem < 0) {
			return;
		}
		Color c = g.getColor();
		g.setColor(Color.black);
		Object shape = GraphicsUtil.c(g);
		g.clipRect(0, 0, (int)(getModelWidth() * w),
				(int)(getModelHeight() * h));
		if (title != null && selectItem == 7 && !title.isEditing()) {
			ChartCommage.drawHandler(g, title.getTitleDrawingArea(true));
		} else if (xTitle != null && selectItem == 9
				&& !xTitle.isEditing()) {
			g.translate(chartArea.getViewX(), chartArea.getViewY());
			ChartCommage.drawHandler(g, xTitle.getTitleDrawingArea(false));
			g.translate(-chartArea.getViewX(), -chartArea.getViewY());
		} else if (yTitle != null && selectItem == 8
				&& !yTitle.isEditing()) {
			g.translate(chartArea.getViewX(), chartArea.getViewY());
			ChartCommage.drawHandler(g, yTitle.getTitleDrawingArea(false));
			g.translate(-chartArea.getViewX(), -chartArea.getViewY());
		}else if(needPaintChartHandler){
			if(!UndoHelper.isChartMode()){
				GraphicsUtil.restore(g, shape);
				ChartCommage.drawChartHandler(g, this);
				GraphicsUtil.c(g);
			}
		}

		g.setColor(c);
		GraphicsUtil.restore(g, shape);
	}

	/**
	 * Clamps n to 0..9 before indexing ChartCommage.LIST, so any scale count from initElement is
	 * safe to use: 12 gives LIST[9] and -3 gives LIST[0].
	 */
	private String getAxisScaleContent(int n) {
		if (n > 9) {
			n = 9;
		} else if (n < 0) {
			n = 0;
		}
		return ChartCommage.LIST[n];
	}

	/**
	 * 获取图表绘制所需的临时图片
	 * 
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 */
	private BufferedImage getBufferedImage(int width, int height) {
		// Reuses image only when its size matches and both tests are off: the -210 value of row 19
		// differs from 1 and bit 2 of the -199 value is clear. In that case every pixel is reset
		// to zero components in place. Otherwise a new image is allocated, type 2 when either test
		// is on and type 1 otherwise, and kept for the next call.
		boolean isNotPicFillStyle = ChartAttrUtil.readIntAttrWithRow(
				isheet, chartIndex, 196608, 19, -210) != 1;

		boolean falg = ((ChartAttrUtil.readIntAttrStoredFlag(isheet,
				chartIndex, 196608, -199) >> 2) & 1) == 1;
		if (image != null && width == image.getWidth()
				&& height == image.getHeight() && !falg && isNotPicFillStyle) {
			WritableRaster r = image.getRaster();
			int w = r.getWidth();
			int h = r.getHeight();
			int[] rgb = new int[4];
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					r.setPixel(i, j, rgb);
				}
			}
		} else {
			image = null;
			image = (falg || !isNotPicFillStyle) ? new BufferedImage(width, height, 2)
					: new BufferedImage(width, height, 1);
		}

		return image;
	}

	/**
	 * Width reserved for the drop shadow: 3 model units when bit 1 of the -199 value is set, else
	 * 0; getModelWidth, getModelHeight and the getView methods subtract it.
	 */
	private int getShadowWidth() {
		if (ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrStoredFlag(
				isheet, chartIndex, 196608, -199), 1)) {
			return 3;
		}
		return 0;
	}

	/**
	 * 获得填充样式
	 */
	private int getShareFillStyleIndex() {
		// Reads entry 19 of the 196608 group; paintChart uses it both as the fill style and as the
		// key for the -210 clear-fill check.
		return ChartAttrUtil.readIntAttrStoredFlag(isheet,
				chartIndex, 196608, 19);
	}

	private void init() {
		createShapeComponent();
	}

	/**
	 * 获取所有系列的值，并判断值是否发生变化。
	 * 
	 * @param seriesIndexs
	 *            系列索引组
	 * @param isChanged
	 *            是否需要比较数据是否发生变化
	 * @return 数据发生变化返回true，否则返回false
	 */
	private boolean initAllSeriesValues(int[] seriesIndexs, boolean isChanged) {
		// Reloads every per-series array from the sheet in one pass and rebuilds seriesIndexMap.
		// Types 4 and 8 load X values per series (8 also bubble Z values) plus per-series text
		// flags; every other type loads shared category labels instead. With isChanged false the
		// result is always false; otherwise it is true when the names or any array compared for
		// that type differ from the previous cache.
		boolean bln;
		int chartType = getChartType();
		String[][] labels = null;
		String[][] labels2 = null;
		String[] nv1 = new String[seriesIndexs.length];
		double[][] yValues1 = new double[seriesIndexs.length][];
		double[][] xValues1 = null;
		// Dropped so the next getCategoryValues call rebuilds it from the sheet.
		categoryValues = null;
		double[][] zValues1 = null;
		seriesIndexMap = new int[seriesIndexs.length];
		// Longest series length, with type 3 passing true to the counter; it bounds every
		// per-series read below and in the lazy getters.
		maxPointNum = ChartSeriesData.getMaxPointCount(isheet,
				chartIndex, chartType == 3);
		if (chartType != 4 && chartType != 8) {
			labels = ChartSeriesData.getLabelMatrix(isheet,
					chartIndex, maxPointNum);
			labels2 = ChartSeriesData.getLabelMatrixChecked(isheet,
					chartIndex, maxPointNum);
			isCategoryString = ChartSeriesData.hasNonNumericData(
					isheet, chartIndex, maxPointNum);
		} else if (chartType == 4) {
			xValues1 = new double[seriesIndexs.length][];
			isXValuesString = new boolean[seriesIndexs.length];
		} else {
			xValues1 = new double[seriesIndexs.length][];
			zValues1 = new double[seriesIndexs.length][];
			isXValuesString = new boolean[seriesIndexs.length];
		}
		if (chartType != 4 && chartType != 8) {
			for (int i = 0; i < seriesIndexs.length; i++) {
				seriesIndexMap[i] = seriesIndexs[i];
				nv1[i] = ChartSeriesData.getSeriesNameWithMode(
						isheet, chartIndex, seriesIndexs[i], 9);// 返回图例
				yValues1[i] = ChartSeriesData.getSeriesValues(isheet,
						chartIndex, seriesIndexs[i], maxPointNum);
			}
		} else if (chartType == 4) {
			for (int i = 0; i < seriesIndexs.length; i++) {
				seriesIndexMap[i] = seriesIndexs[i];
				nv1[i] = ChartSeriesData.getSeriesNameWithMode(
						isheet, chartIndex, seriesIndexs[i], 9);// 返回图例
				xValues1[i] = ChartSeriesData.getCategoryValues(isheet,
						chartIndex, seriesIndexs[i], maxPointNum);
				yValues1[i] = ChartSeriesData.getSeriesValues(isheet,
						chartIndex, seriesIndexs[i], maxPointNum);
				isXValuesString[i] = ChartSeriesData.hasNonNumericSeries(
						isheet, chartIndex, seriesIndexs[i], maxPointNum);
			}
		} else {
			for (int i = 0; i < seriesIndexs.length; i++) {
				seriesIndexMap[i] = seriesIndexs[i];
				nv1[i] = ChartSeriesData.getSeriesNameWithMode(
						isheet, chartIndex, seriesIndexs[i], 9);// 返回图例
				xValues1[i] = ChartSeriesData.getCategoryValues(isheet,
						chartIndex, seriesIndexs[i], maxPointNum);
				yValues1[i] = ChartSeriesData.getSeriesValues(isheet,
						chartIndex, seriesIndexs[i], maxPointNum);
				zValues1[i] = ChartSeriesData.getBubbleValues(
						isheet, chartIndex, seriesIndexs[i], maxPointNum);
				isXValuesString[i] = ChartSeriesData.hasNonNumericSeries(
						isheet, chartIndex, seriesIndexs[i], maxPointNum);
			}
		}
		// 判断数据是否发生变化
		if (chartType != 4 && chartType != 8) {
			bln = isChanged && (!ChartSeriesData.equalsStringArray(nameValues, nv1)
					|| !ChartSeriesData.equalsDoubleMatrix(yValues, yValues1)
					|| !ChartSeriesData.equalsStringMatrix(categoryLabels,
							labels)
					|| !ChartSeriesData.equalsStringMatrix(
							formatCategoryLabels, labels2));
		} else if (chartType == 4) {
			bln = isChanged && (!ChartSeriesData.equalsStringArray(nameValues, nv1)
					|| !ChartSeriesData.equalsDoubleMatrix(xValues, xValues1)
					|| !ChartSeriesData.equalsDoubleMatrix(yValues, yValues1));
		} else {
			bln = isChanged && (!ChartSeriesData.equalsStringArray(nameValues, nv1)
					|| !ChartSeriesData.equalsDoubleMatrix(xValues, xValues1)
					|| !ChartSeriesData.equalsDoubleMatrix(yValues, yValues1)
					|| !ChartSeriesData.equalsDoubleMatrix(zValues, zValues1));
		}
		// Format strings depend on the values just loaded, so both format caches are always marked
		// stale.
		formatXChanged = true;
		formatYChanged = true;
		xValues = xValues1;// X轴数据
		yValues = yValues1;// Y轴数据
		zValues = zValues1;// z轴数据（气泡图）
		nameValues = nv1;// 系列名称
		categoryLabels = labels;
		formatCategoryLabels = labels2;
		// For category types the X, Z and text-flag caches are only flagged stale, not filled; for
		// types 4 and 8 the category caches are flagged instead, so each lazy getter rebuilds on
		// first use.
		if (chartType != 4 && chartType != 8) {
			xValuesChanged = true;
			zValuesChanged = true;
			xValuesStringChanged = true;
		} else {
			categoryLabelsChanged = true;
			categoryLabels2Changed = true;
			formatCategoryChanged = true;
			formatCategoryChanged2 = true;
			categoryValuesChanged = true;
		}
		return bln;
	}

	/**
	 * 初始化图表元素：图例、标题和坐标轴刻度标题的添加或移除
	 */
	private void initElement() {
		// 初始化图例
		if (((ChartAttrUtil.readIntAttrStoredFlag(isheet, chartIndex,
				196608, -197) >> 3) & 1) == 1) {
			// The legend view is created when bit 3 of the -197 value is set; clearing the bit
			// does not dispose it here, and layoutElement and paintChart test the bit again before
			// using it.
			if (legend == null) {
				legend = new VLegend(this);
			}
		}
		// 统计标题层
		int[] indexs = ChartDataUtils.getTitleIndices(isheet,
				chartIndex);
		if (indexs != null) {
			int len = indexs.length;
			for (int i = 0; i < len; i++) {
				if (indexs[i] == 0 && title == null) {
					title = new VTitle(this);
					title.setTitleIndex(0);
				} else if (indexs[i] == 1 && xTitle == null) {
					xTitle = new VTitle(this);
					xTitle.setTitleIndex(1);
				} else if (indexs[i] == 2 && yTitle == null) {
					yTitle = new VTitle(this);
					yTitle.setTitleIndex(2);
				} else if (indexs[i] == 4
						&& ySecTitle == null) {
					ySecTitle = new VTitle(this);
					ySecTitle.setTitleIndex(4);
				} else if (indexs[i] == 9
						&& zTitle == null) {
					zTitle = new VTitle(this);
					zTitle.setTitleIndex(9);
				}
			}
			// xIndex is the high 16 bits of the combination type of the first series these flags
			// return, or -1 when none; the X and Y titles are dropped for -1, 3, 6 and 7, or when
			// their text object is missing.
			boolean is3d = is3DChartType();
			int xIndex = -1;
			int[] inds = ChartDataUtils.getSeriesIndicesOrdered(
					isheet, chartIndex, true, false, false);
			if (inds != null && inds.length > 0) {
				xIndex = ChartAttrUtil.getCategoryIndex(isheet,
						chartIndex, inds[0]) >> 16;
			}
			if (xTitle != null
					&& (ChartDataUtils.getChartObject(isheet,
							chartIndex, 786432, 1) == null
							|| xIndex == -1 || xIndex == 3
							|| xIndex == 6 || xIndex == 7)) {
				disposeXTitle();
			}
			if (yTitle != null
					&& (ChartDataUtils.getChartObject(isheet,
							chartIndex, 786432, 2) == null
							|| xIndex == -1 || xIndex == 3
							|| xIndex == 6 || xIndex == 7)) {
				disposeYTitle();
			}
			// Same check for the secondary value-axis title, which is also dropped on a 3D chart
			// whose axis 3 is hidden.
			int yIndex = -1;
			inds =  ChartDataUtils.getSeriesIndicesOrdered(
					isheet, chartIndex, false, false, false);
			if (inds != null && inds.length > 0) {
				yIndex = ChartAttrUtil.getCategoryIndex(isheet,
						chartIndex, inds[0]) >> 16;
			}
			if (ySecTitle != null
					&& (ChartDataUtils.getChartObject(isheet,
							chartIndex, 786432, 4) == null
							|| (yIndex == -1 || yIndex == 3
									|| yIndex == 6 || yIndex == 7 || (is3d && !isAxisVisible(3))))) {
				disposeSecTitle();
			}
			// Z轴标题的移除检查
			if (zTitle != null
					&& (!is3d || (is3d && ChartDataUtils.getChartKind(isheet, chartIndex) != 0))) {
				disposeZTitle();
			}
		} else {
			// No title objects are stored, so the title, axis-title and most scale-title views are
			// disposed.
			disposeTitle();
			disposeXScaleTitle();
			disposeXTitle();
			disposeYScaleTitle();
			disposeYTitle();
			disposeSecTitle();
			disposeSubYScaleTitle();
			disposeZTitle();
		}

		// Scale titles use their own series query; for the primary group a view is created when
		// the type is not -1, 3 or 6, the axis count read at -138 is positive, and bit 6 of the
		// -140 value is set. Axis 0 maps to slot 5 and axis 1 to slot 6.
		int xIndex = -1;
		int[] inds = ChartDataUtils.getSeriesIndicesOrdered(isheet,
				chartIndex, true, true, false);
		if (inds != null && inds.length > 0) {
			xIndex = ChartAttrUtil.getCategoryIndex(isheet,
					chartIndex, inds[0]) >> 16;
		}
		if (xIndex != -1 && xIndex != 3 && xIndex != 6) {
			// 分类坐标轴刻度标题
			boolean isScaleXTitleVisible = ChartAttrUtil.isBitSet(
					ChartAttrUtil.readIntAttrFull(isheet, chartIndex,
							131072, 0, 29, -140),
					6);
			int scalableXCount = ChartAttrUtil.readIntAttrFull(
					isheet, chartIndex, 131072, 0, 29, -138);
			if (scalableXCount > 0 && xScaleTitle == null && isScaleXTitleVisible) {
				xScaleTitle = new VTitle(this);
				xScaleTitle.setTitleIndex(5);
				// When no text object is stored yet, one is seeded with getAxisScaleContent(count)
				// plus a newline, in the chart text style or the sheet default when that style is
				// -1; an existing object is left as it is.
				if (ChartDataUtils.getChartObjectAt(isheet, chartIndex,
						786432, 5) == null) {
					String con = getAxisScaleContent(scalableXCount);
					int shareTextAttrIndex = ChartAttrUtil
							.readIntAttrStoredFlag(isheet, chartIndex,
									196608, 10);
					if (shareTextAttrIndex == -1) {
						shareTextAttrIndex = ChartAttrUtil
								.getDefaultStyleId(isheet);
					}
					Text xScaleText = new Text(shareTextAttrIndex,
							(con + "\n").toCharArray(), isheet);
					ChartDataUtils.setObjectAt(isheet, chartIndex,
							786432, 5, xScaleText);
				}
			}
			// 数值坐标轴刻度标题
			boolean isScaleYTitleVisible = ChartAttrUtil.isBitSet(
					ChartAttrUtil.readIntAttrFull(isheet, chartIndex,
							131072, 1, 29, -140),
					6);
			int scalableYCount = ChartAttrUtil.readIntAttrFull(isheet,
					chartIndex, 131072, 1, 29, -138);
			if (scalableYCount > 0 && yScaleTitle == null && isScaleYTitleVisible) {
				yScaleTitle = new VTitle(this);
				yScaleTitle.setTitleIndex(6);
				if (ChartDataUtils.getChartObjectAt(isheet, chartIndex,
						786432, 6) == null) {
					String con = getAxisScaleContent(scalableYCount);
					int shareTextAttrIndex = ChartAttrUtil.readIntAttrStoredFlag(
							isheet, chartIndex, 196608, 10);
					if (shareTextAttrIndex == -1) {
						shareTextAttrIndex = ChartAttrUtil
								.getDefaultStyleId(isheet);
					}
					Text yScaleText = new Text(shareTextAttrIndex,
							(con + "\n").toCharArray(), isheet);
					ChartDataUtils.setObjectAt(isheet, chartIndex,
							786432, 6, yScaleText);
				}
			}
		}

		// The secondary group follows the same rule: axis 3 creates the view for slot 8 and axis 2
		// the view for slot 7.
		int yIndex = -1;
		inds = ChartDataUtils.getSeriesIndicesOrdered(isheet,
				chartIndex, false, true, false);
		if (inds != null && inds.length > 0) {
			yIndex = ChartAttrUtil.getCategoryIndex(isheet,
					chartIndex, inds[0]) >> 16;
		}
		if (yIndex != -1 && yIndex != 3 && yIndex != 6) {
			// 副数值轴刻度标题
			boolean isScaleSubYTitleVisible = ChartAttrUtil.isBitSet(
					ChartAttrUtil.readIntAttrFull(isheet,
							chartIndex, 131072, 3, 29,
							-140), 6);
			int subScalableYCount = ChartAttrUtil.readIntAttrFull(
					isheet, chartIndex, 131072, 3, 29, -138);
			if (subScalableYCount > 0 && subYScaleTitle == null
					&& isScaleSubYTitleVisible) {
				subYScaleTitle = new VTitle(this);
				subYScaleTitle.setTitleIndex(8);
				if (ChartDataUtils.getChartObjectAt(isheet, chartIndex,
						786432, 8) == null) {
					String con = getAxisScaleContent(subScalableYCount);
					int shareTextAttrIndex = ChartAttrUtil
							.readIntAttrStoredFlag(isheet, chartIndex,
									196608, 10);
					if (shareTextAttrIndex == -1) {
						shareTextAttrIndex = ChartAttrUtil
								.getDefaultStyleId(isheet);
					}
					Text subYScaleText = new Text(shareTextAttrIndex,
							(con + "\n").toCharArray(), isheet);
					ChartDataUtils.setObjectAt(isheet, chartIndex,
							786432, 8, subYScaleText);
				}
			}
		}

		if (yIndex != -1 && yIndex != 3 && yIndex != 6) {
			// 副分类轴刻度标题
			boolean isScaleSubXTitleVisible = ChartAttrUtil.isBitSet(
					ChartAttrUtil.readIntAttrFull(isheet, chartIndex,
							131072, 2, 29, -140), 6);
			int subscalableXCount = ChartAttrUtil.readIntAttrFull(
					isheet, chartIndex, 131072, 2, 29, -138);
			if (subscalableXCount > 0 && subXScaleTitle == null
					&& isScaleSubXTitleVisible) {
				subXScaleTitle = new VTitle(this);
				subXScaleTitle.setTitleIndex(7);
				if (ChartDataUtils.getChartObjectAt(isheet, chartIndex,
						786432, 7) == null) {
					String con = getAxisScaleContent(subscalableXCount);
					int shareTextAttrIndex = ChartAttrUtil
							.readIntAttrStoredFlag(isheet, chartIndex,
									196608, 10);
					if (shareTextAttrIndex == -1) {
						shareTextAttrIndex = ChartAttrUtil
								.getDefaultStyleId(isheet);
					}
					Text subXScaleText = new Text(shareTextAttrIndex,
							(con + "\n").toCharArray(), isheet);
					ChartDataUtils.setObjectAt(isheet, chartIndex,
							786432, 7, subXScaleText);
				}
			}
		}

	}

	/**
	 * 初始化格式化值数组
	 * 
	 * @param isYAxis
	 *            是否为Y坐标轴值数组
	 */
	private void initFormatValues(boolean isYAxis) {
		// Skips when the matching value cache was never loaded. Otherwise rebuilds one
		// display-string array per series in getAllSeriesIndicesFiltered order, plus the first
		// int[] the loader appends to list; a series whose list stays empty keeps a null entry.
		if ((isYAxis && yValues == null) || (!isYAxis && xValues == null)) {
			return;
		}
		int[] allSeriesIndexs = ChartDataUtils.getAllSeriesIndicesFiltered(isheet, chartIndex);
		if (allSeriesIndexs != null && allSeriesIndexs.length > 0) {
			if (isYAxis) {
				formatYValues = new String[allSeriesIndexs.length][];
				yNFInfo = new int[allSeriesIndexs.length][];
				// One list is reused and cleared per series so entries never carry over from the
				// previous series.
				ArrayList<int[]> list = new ArrayList<int[]>();
				for (int i = 0, len = allSeriesIndexs.length; i < len; i++) {
					list.clear();
					formatYValues[i] = ChartSeriesData.getSeriesDisplayStrings(isheet,
							chartIndex, allSeriesIndexs[i], maxPointNum, list);
					if (list.size() > 0) {
						yNFInfo[i] = list.get(0);// 只取第一个元素
					}
				}
			} else {
				formatXValues = new String[allSeriesIndexs.length][];
				xNFInfo = new int[allSeriesIndexs.length][];
				ArrayList<int[]> list = new ArrayList<int[]>();
				for (int i = 0, len = allSeriesIndexs.length; i < len; i++) {
					list.clear();
					formatXValues[i] = ChartSeriesData.getSeriesTextValues(isheet,
							chartIndex, allSeriesIndexs[i], maxPointNum, list);
					if (list.size() > 0) {
						xNFInfo[i] = list.get(0);// 只取第一个元素
					}
				}
			}
		}
	}

	/**
	 * 初始化Z轴值数组
	 */
	private void initZValues() {
		// Rebuilds bubble values for every series and writes seriesIndexMap at the same positions,
		// so it relies on seriesIndexMap already having at least as many slots, as
		// initAllSeriesValues leaves it.
		int[] allSeriesIndexs = getSeriesArray();
		if (allSeriesIndexs != null && allSeriesIndexs.length > 0) {
			int len = allSeriesIndexs.length;
			zValues = new double[len][];
			for (int i = 0; i < len; i++) {
				seriesIndexMap[i] = allSeriesIndexs[i];
				zValues[i] = ChartSeriesData.getBubbleValues(isheet, chartIndex,
						allSeriesIndexs[i], maxPointNum);
			}
		}
	}

	/**
	 * 判断是否为大数据量图表 此处大数据量用系列数 * 每系列的点数 > 400 为判定条件
	 */
	private boolean isLargeData() {
		// Example: 5 series at 100 points gives 500, which is large; 4 series at 100 points gives
		// exactly 400, which is not.
		int[] allSeriesIndexs = getSeriesArray();
		if (allSeriesIndexs != null && allSeriesIndexs.length > 0
				&& allSeriesIndexs.length * getMaxPointNum() > 400) {
			return true;
		}
		return false;
	}

	/**
	 * 图表元素布局
	 */
	private void layoutElement() {
		// initElement runs first so the views laid out match the stored objects. The main title is
		// laid out before the legend and the legend before the plot area; for type 13 the legend
		// is instead laid out after the first plot-area pass, then the plot area and legend are
		// laid out once more.
		initElement();

		if (title != null
				&& ChartDataUtils.getChartObject(isheet, chartIndex,
						786432, 0) != null) {
			title.layoutElement();
		}

		int chartType = getChartType();
		int shareLineAttrIndex = ChartAttrUtil.readIntAttrStoredFlag(
				isheet, chartIndex, 196608, -197);
		if (legend != null
				&& ((shareLineAttrIndex >> 3) & 1) == 1
				&& chartType != 13) {
			legend.layoutElement();
		}

		chartArea.layoutElement();
		if (chartType == 13) {
			if (legend != null && ((shareLineAttrIndex >> 3) & 1) == 1) {
				legend.layoutElement();
			}
			chartArea.layoutElement();
			if (legend != null && ((shareLineAttrIndex >> 3) & 1) == 1) {
				legend.layoutElement();
			}
		}
	}

	/**
	 * 根据实际序列索引查找其对应的显示索引
	 * 
	 * @param realIndex
	 *            序列真实索引
	 * @return 序列显示索引
	 */
	private int mapSeriesIndex(int realIndex) {
		// Example: with seriesIndexMap {0, 2, 5}, real index 5 gives 2 and real index 3 gives -1;
		// callers check the result against their cache length before indexing.
		if (seriesIndexMap != null) {
			int len = seriesIndexMap.length;
			for (int i = 0; i < len; i++) {
				if (seriesIndexMap[i] == realIndex) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 鼠标弹起处理
	 * 
	 * @param p
	 *            鼠标位置
	 */
	private void mouseReleased(Point p) {
		// Converts p to plot coordinates in place, so the caller's Point is changed. The type
		// checked is that of series (dataIndex >> 16) - 1; only types 3 and 6 with selection 13,
		// no drag in progress and isPiePick set trigger a fresh pick of type 0, whose result
		// replaces dataIndex.
		p.x -= chartArea.getViewX();
		p.y -= chartArea.getViewY();
		int tyle = getComBinationChartType(((dataIndex >> 16) - 1));
		if ((tyle == 3 || tyle == 6)
				&& selectItem == 13 && !isPieDrag) {
			if (isPiePick) {
				chartArea.setPickType(0);
				dataIndex = chartArea.pick(p, true, widthScale, heightScale);
			}
		}
	}

	/**
	 * 清除重新布局和刷新数据标志
	 */
	private void noNeedLayout() {
		// Called at the end of a completed paint; needRefreshShape is handled separately by
		// paintShape.
		needLayout = false;
		needRefreshData = false;
	}

	/**
	 * 绘制图表图形的方法
	 * 
	 * @param g
	 *            画笔
	 * @param width
	 *            绘制宽度
	 * @param height
	 *            绘制高度
	 * @param printOrRecord
	 *            是否输出或录制
	 * @param isBw
	 *            黑白模式
	 * @param isDrawLine
	 *            是否绘制边线
	 */
	private void paintChart(Graphics g, int width, int height,
			boolean printOrRecord, int isBw, boolean isDrawLine, float w, float h) {
		// Draws background, border and then every chart element into a width by height area that
		// the caller has already scaled from the model size by w and h. The state object from
		// GraphicsUtil.c is restored at the end, which also undoes the clip set before element
		// drawing, and the stroke is put back once the background is done.
		Object shape = GraphicsUtil.c(g);
		Graphics2D g2d = (Graphics2D) g;
		Stroke s = g2d.getStroke();
		boolean isNeedScale = false;
		float scale = 1f;
		if (printOrRecord && Theme.arrowSign != 1) {
			// When printing or recording (and Theme.arrowSign is not 1), the background is drawn at
			// 1/scale, where scale = 72 / fontScales[0]. Every g2d.scale(1 / scale) below is
			// paired with g2d.scale(scale) before any later drawing. A missing pair would leave
			// all following elements scaled.
			scale = 72f / TextControl.dpi[0];
			isNeedScale = true;
		}
		// Colour mode 2 is treated exactly like 1 for everything drawn below.
		if (isBw == 2) {
			isBw = 1;
		}

		// When the 16432 value is non-negative, 16431 is written as 1 before drawing.
		if (ChartAttrUtil.readIntSimple(isheet, chartIndex,
				196608, 16432) >= 0) {
			ChartAttrUtil.setOthersInt(isheet, chartIndex,
					196608, 16431, 1);
		}

		boolean isHasShadow = ChartAttrUtil.isBitSet(ChartAttrUtil
				.readIntAttrStoredFlag(isheet, chartIndex, 196608, -199), 1);

		if (isHasShadow) {
			// Shadow offset follows the height scale but never drops below 1: h = 0.25 gives (int)
			// 0.75 = 0, raised to 1, and h = 2 gives 6. The corner argument is 26, or 26 / scale
			// while printing, only when bit 2 of the -199 value is set; otherwise -1 is passed.
			int shadowLeng = (int) (3 * h);
			if (shadowLeng < 1) {
				shadowLeng = 1;
			}
			AppUtil.drawShadow(isheet, g, 0, 0, width, height,
					((ChartAttrUtil.isBitSet(ChartAttrUtil
							.readIntAttrStoredFlag(isheet,
									chartIndex, 196608, -199),
							2)) ? (isNeedScale ? (int) (26 / scale) : 26)
							: -1), 2, shadowLeng, isBw);
		}

		Paint pai = null;
		Color color = null;
		// Bit 2 of the -199 value selects a rounded-rectangle background with corner size 26; the
		// else branch draws fill and border as a plain rectangle, with the same fill and line
		// rules.
		if (((ChartAttrUtil.readIntAttrStoredFlag(isheet,
				chartIndex, 196608, -199) >> 2) & 1) == 1) {
			float fw;
			float fh;
			if (isNeedScale) {
				g2d.scale(1 / scale, 1 / scale);
				fw = w * scale;
				fh = h * scale;
			} else {
				fw = w;
				fh = h;
			}
			AppUtil.roundRect.setRoundRect(0.0, 0.0, (int) (getModelWidth() * fw),
					(int) (getModelHeight() * fh), 26.0, 26.0);
			boolean fill = true;
			int shareTextAttrIndex = getShareFillStyleIndex();
			int lableFlag = ChartAttrUtil.getLabelFlag(isheet,
					chartIndex);
			int trendFlag = ChartAttrUtil.getChartAttr16630(isheet,
					chartIndex);
			int isClearFill = ChartAttrUtil.readIntAttrChecked(
					isheet, 268435479, shareTextAttrIndex, -210);
			// With a positive 16630 key and no clear-fill setting the fill paint comes from
			// BorderStyles; a pure white Color result turns the fill off when a colour scheme is
			// present. Color(255,255,255) gives fill false, while Color(255,255,254) keeps it.
			if(trendFlag > 0 && isClearFill < 1){
				pai = BorderStyles.getFillPaint(trendFlag, 0,new Rectangle(0,0,(int)(getModelWidth()*fw),(int)(getModelHeight()*fh)));
				if(colorScheme != null && pai instanceof Color){
					Color tColor = (Color)pai;
					fill = !(tColor.getRed() == 255 && tColor.getGreen() == 255 && tColor.getBlue() == 255);
				}
			}
			// A label flag of 0 or more also turns the fill off when a colour scheme is set and
			// the fill is not cleared.
			if (lableFlag >= 0 && isClearFill < 1 && colorScheme != null) {
				fill = false;
			}

			if (fill) {
				AppUtil.drawFillPath(isheet, -1,
						getShareFillStyleIndex(), g, AppUtil.roundRect, 0, -1,
						-1, -1, pai, null, printOrRecord, isBw, false,
						isSheetChart || isClearFill < 1);
			}
			if (isNeedScale) {
				g2d.scale(scale, scale);
			}
			// The border is only drawn when the fill was drawn, so turning the fill off above
			// hides the border as well.
			if (isDrawLine && fill) {
				// AppUtil.isScaledLine decides on its own whether the line is drawn in the 1/scale
				// space; each such scale is undone before leaving the block.
				boolean needScale = AppUtil.isScaledLine(
						isheet, getShareLineStyleIndex(),
						isNeedScale);
				float lw;
				float lh;
				if (needScale) {
					g2d.scale(1 / scale, 1 / scale);
					lh = h * scale;
					lw = w * scale;
				} else {
					lh = h;
					lw = w;
				}
				int shareLineStyleIndex1 = getShareLineStyleIndex();
				boolean isLine = true;
				// When the -155 value for the line style is below 1 the colour is chosen here: the
				// BorderStyles line colour for a positive key, else grey 0x9e when a label flag
				// exists, else black. Only a null BorderStyles colour turns the border off.
				if (ChartAttrUtil.readIntAttrChecked(
						isheet, 268435487, shareLineStyleIndex1,
						-155) < 1) {
					if(trendFlag > 0){
						color = BorderStyles.getLineColor(trendFlag, 0);
					}else{
						if( lableFlag >= 0){
							color = ColorUtil.toColor(new Color(0x9e, 0x9e, 0x9e));
						}else{
							color = Color.black;
						}
					}
					isLine = color != null;
				}
				if (isLine) {
					// The hint under RenderingHints.b is set to RenderingHints.c for this stroke
					// only and put back right after.
					RenderingHints.Key key = RenderingHints.b;
					Object vo = g2d.getRenderingHint(key);
					g2d.setRenderingHint(key, RenderingHints.c);
					// The corner argument is (int)(26 / scale) when the line is not drawn in the
					// scaled space and 26 when it is; on screen scale is 1, so 26 is passed either
					// way.
					AppUtil.drawStroke(isheet, -1,
							getShareLineStyleIndex(), g, 0, 0,
							(int) (getModelWidth() * lw), (int) (getModelHeight() * lh),
							(!needScale ? (int) (26 / scale) : 26), -1.0F, -1, color, -1, 2, 0,
							printOrRecord, isBw, lw);
					g2d.setRenderingHint(key, vo);
				}
				if (needScale) {
					g2d.scale(scale, scale);
				}
			}

		} else {

			float fw;
			float fh;
			if (isNeedScale) {
				g2d.scale(1 / scale, 1 / scale);
				fw = w * scale;
				fh = h * scale;
			} else {
				fw = w;
				fh = h;
			}
			boolean fill = true;
			int shareTextAttrIndex = getShareFillStyleIndex();
			int lableFlag = ChartAttrUtil.getLabelFlag(isheet,
					chartIndex);
			int trendFlag = ChartAttrUtil.getChartAttr16630(isheet,
					chartIndex);
			int isClearFill = ChartAttrUtil.readIntAttrChecked(
					isheet, 268435479, shareTextAttrIndex, -210);
			if(trendFlag > 0 && isClearFill < 1){
				pai = BorderStyles.getFillPaint(trendFlag, 0,new Rectangle(0,0,(int)(getModelWidth()*fw),(int)(getModelHeight()*fh)));
				if(colorScheme != null && pai instanceof Color){
					Color tColor = (Color)pai;
					fill = !(tColor.getRed() == 255 && tColor.getGreen() == 255 && tColor.getBlue() == 255);
				}
			}
			if (lableFlag >= 0 && isClearFill < 1 && colorScheme != null) {
				fill = false;
			}

			if (fill) {
				AppUtil.drawFill(isheet, -1, shareTextAttrIndex,
						g, 0f, 0f, (int) (getModelWidth() * fw), (int) (getModelHeight() * fh), -1,
						printOrRecord, isBw, false, isSheetChart || isClearFill < 1, false, -1, -1,
						-1, -1, pai);
			}

			if (isNeedScale) {
				g2d.scale(scale, scale);
			}
			if (isDrawLine && fill) {
				boolean needScale = AppUtil.isScaledLine(
						isheet, getShareLineStyleIndex(),
						isNeedScale);
				float lw;
				float lh;
				if (needScale) {
					g2d.scale(1 / scale, 1 / scale);
					lh = h * scale;
					lw = w * scale;
				} else {
					lw = w;
					lh = h;
				}
				int shareLineIndex = getShareLineStyleIndex();
				boolean isLine = true;
				if (ChartAttrUtil.readIntAttrChecked(
						isheet, 268435487, shareLineIndex, -155) < 1) {
					if(trendFlag > 0){
						color = BorderStyles.getLineColor(trendFlag, 0);
					}else{
						if (lableFlag >= 0) {
							color = ColorUtil.toColor(new Color(0x9e, 0x9e, 0x9e));
						} else {
							color = Color.black;
						}
					}
					isLine = color != null;
				}
				if (isLine) {
					AppUtil.drawStroke(isheet, -1, shareLineIndex, g, 0, 0, (int) (getModelWidth() * lw),
							(int) (getModelHeight() * lh), -1, -1.0F, -1, color, -1, 2, 0, printOrRecord, isBw, lw);
				}
				if (needScale) {
					g2d.scale(scale, scale);
				}
			}
		}
		g2d.setStroke(s);

		// Without any series only the background is drawn and the plot area's drawings are
		// cleared, so recalc and layout never run on an empty series list.
		int[] indexs =  getSeriesArray();
		if (indexs == null || indexs.length <= 0) {
			chartArea.clearAllDraws();
			return;
		}
		// recalc has to run before any element draws, since it reloads data and lays out the
		// elements when the flags ask for it.
		g.clipRect(0, 0, width, height);
		recalc();
		isLegendAdujst = false;
		isTitleAdujst = false;
		isXTitleAdujst = false;
		isYTitleAdujst = false;
		chartArea.draw(g, printOrRecord, isBw, w, h);
		// The main title draws in chart coordinates; the axis, secondary, Z and scale titles below
		// draw after translating to the plot view origin, the same space pick and drawHandler test
		// them in.
		if (ChartDataUtils.getChartObject(isheet, chartIndex,
				786432, 0) != null
				&& title != null) {
			title.draw(g, printOrRecord, isBw, w, h);
		}

		g.translate(chartArea.getViewX(w),
				chartArea.getViewY(h));

		if (ChartDataUtils.getChartObject(isheet, chartIndex,
				786432, 1) != null
				&& xTitle != null) {
			xTitle.draw(g, printOrRecord, isBw, w, h);
		}

		if (ChartDataUtils.getChartObject(isheet, chartIndex,
				786432, 2) != null
				&& yTitle != null) {
			yTitle.draw(g, printOrRecord, isBw, w, h);
		}
		// On a 3D chart the secondary title is drawn only while axis 4 is visible.
		if (ChartDataUtils.getChartObject(isheet, chartIndex,
				786432, 4) != null
				&& ySecTitle != null && (!is3DChartType() || isAxisVisible(4))) {
			ySecTitle.draw(g, printOrRecord, isBw, w, h);
		}
		if (ChartDataUtils.getChartObject(isheet, chartIndex,
				786432, 9) != null
				&& zTitle != null) {
			zTitle.draw(g, printOrRecord, isBw, w, h);
		}

		// cIndex is the combination type of the first series; the category-axis scale title is
		// drawn only for types 4 and 8, while the value and secondary scale titles below have no
		// type check. None of the scale titles are drawn for 100 percent types, or on a 3D chart
		// whose matching axis is hidden.
		int cIndex = -1;
		int[] inds =  ChartDataUtils.getSeriesIndicesOrdered(isheet,
				chartIndex, true, true, false);
		if (inds != null && inds.length > 0) {
			cIndex = ChartAttrUtil.getCategoryIndex(isheet,
					chartIndex, inds[0]) >> 16;
		}

		// 绘制分类轴刻度
		if (cIndex == 4 || cIndex == 8) {
			boolean isScaleXTitleVisible = ChartAttrUtil
					.isBitSet(
							ChartAttrUtil.readIntAttrFull(isheet,
									chartIndex, 131072,
									0, 29, -140), 6);
			int scalableCount = ChartAttrUtil.readIntAttrFull(
					isheet, chartIndex, 131072, 0, 29, -138);
			if (ChartDataUtils.getChartObject(isheet, chartIndex,
					786432, 5) != null && scalableCount > 0
					&& xScaleTitle != null && isScaleXTitleVisible&&!is100PercentType()
					&&(!is3DChartType()|| isAxisVisible(0))) {
				xScaleTitle.draw(g, printOrRecord, isBw, w, h);
			}
		}

		// 绘制数值轴刻度
		boolean isScaleYTitleVisible = ChartAttrUtil.isBitSet(
				ChartAttrUtil.readIntAttrFull(isheet, chartIndex,
						131072, 1, 29, -140), 6);
		int scalableCount = ChartAttrUtil.readIntAttrFull(isheet,
				chartIndex, 131072, 1, 29, -138);
		if (ChartDataUtils.getChartObject(isheet, chartIndex,
				786432, 6) != null && scalableCount > 0
				&& yScaleTitle != null && isScaleYTitleVisible&&!is100PercentType()
				&&(!is3DChartType()|| isAxisVisible(1))) {
			yScaleTitle.draw(g, printOrRecord, isBw, w, h);
		}

		// 绘制副数值轴刻度
		boolean isScaleSubYTitleVisible = ChartAttrUtil
				.isBitSet(
						ChartAttrUtil.readIntAttrFull(isheet,
								chartIndex, 131072,
								3, 29, -140), 6);
		int subScalableYCount = ChartAttrUtil.readIntAttrFull(
				isheet, chartIndex, 131072, 3,
				29, -138);
		if (ChartDataUtils.getChartObject(isheet, chartIndex,
				786432, 8) != null && subScalableYCount > 0
				&& subYScaleTitle != null && isScaleSubYTitleVisible&&!is100PercentType()
				&&(!is3DChartType()|| isAxisVisible(3))) {
			subYScaleTitle.draw(g, printOrRecord, isBw, w, h);
		}

		// 绘制副分类轴刻度
		boolean isScaleSubXTitleVisible = ChartAttrUtil.isBitSet(
				ChartAttrUtil.readIntAttrFull(isheet, chartIndex,
						131072, 2, 29, -140), 6);
		int subscalableCount = ChartAttrUtil.readIntAttrFull(
				isheet, chartIndex, 131072,
				2, 29, -138);
		if (ChartDataUtils.getChartObject(isheet, chartIndex,
				786432, 7) != null && subscalableCount > 0
				&& subXScaleTitle != null && isScaleSubXTitleVisible&&!is100PercentType()
				&&(!is3DChartType()|| isAxisVisible(2))) {
			subXScaleTitle.draw(g, printOrRecord, isBw, w, h);
		}

		// The translation is undone before the legend, which draws in chart coordinates like the
		// main title.
		g.translate(-chartArea.getViewX(w),
				-chartArea.getViewY(h));

		int lAttr = ChartAttrUtil.readIntAttrStoredFlag(isheet,
				chartIndex, 196608, -197) >> 3;
		// Drawn only while bit 3 of the -197 value is set, the same bit initElement uses to create
		// the legend.
		if (legend != null&&((lAttr&0x1)==0x1)) {
			legend.draw(g, printOrRecord, isBw, w, h);
		}
		GraphicsUtil.restore(g, shape);
	}

	/**
	 * 绘制图表外形
	 * 
	 * @param g
	 *            画笔
	 * @param isBw
	 *            颜色模式
	 * @param printOrRecord
	 *            是否输出或录制
	 */
	private void paintShape(Graphics g, int isBw, boolean printOrRecord) {
		// Brings the shape model up to date when needRefreshShape is set, clears any selection
		// held by appChart, and paints the shape layer through shapeView.applyFont. Print and
		// dialog copies take their rows from viewChart and attach it to the model; a missing or
		// empty row table deselects and returns without painting, leaving needRefreshShape set.
		IndexList indexList = null;
		DoorsSheet workbook = isheet;
		if (needRefreshShape) {
			if ((isPrintChart || isDialogChart) && viewChart != null) {
				indexList = ChartAttrUtil.getRowTable(viewChart.isheet, viewChart.chartIndex);
				if(indexList == null || (indexList != null && indexList.getItems() != null && indexList.getItems().length == 0)){
					if(appChart!= null && appChart.isSelected()){
						chartMediator.deSelectAll();
						appChart.setSelected(false);
					}
					return;
				}
				shapeModel.attachChart(viewChart);
			} else {
				indexList =  ChartAttrUtil.getRowTable(workbook, chartIndex);
				if(indexList == null || (indexList != null && indexList.getItems() != null && indexList.getItems().length == 0)){
					if(appChart!= null && appChart.isSelected()){
						chartMediator.deSelectAll();
						appChart.setSelected(false);
					}
					return;
				}
			}
			shapeModel.setChartData(indexList);
			needRefreshShape = false;
		}

		// A selected chart is deselected on each paint; when exactly one selected object of type 3
		// wraps an ApplicationChart, the shapes of its series sources are unselected first.
		if (appChart != null) {
			if (appChart.isSelected()) {
				ShapeObject[] objs = chartMediator.getSelectedObjects();
				if (objs != null && objs != null && objs.length == 1
						&& objs[0] != null
						&& objs[0].getObjectType() == 3
						&& objs[0].getDataByPointer() instanceof ApplicationChart) {
					ApplicationChart dataByPointer = (ApplicationChart)objs[0].getDataByPointer();
					ShapeObject[] seriesSources = ChartAttrUtil.getSeriesSources(dataByPointer.getISheet(), dataByPointer.getIndex());
					if (seriesSources != null) {
						for (int i = 0, len = seriesSources.length; i < len; i++) {
							if(seriesSources[i] == null){
								continue;
							}
							seriesSources[i].setSelected(false);
						}
					}
				}
				chartMediator.deSelectAll();
				appChart.setSelected(false);
			}
		}
		// freezeType is the split or freeze type of the active view, forced to 1 when the sheet
		// has more than one view model; a positive value lets the shape layer paint even while
		// appChart is editing with its border drawn.
		int freezeType = 0;
		DoorsSheet doorsSheet = isheet;
		if (doorsSheet != null) {
			SpreadsheetBook bk = doorsSheet.getParent().getSpreadsheetBook();
			if (bk != null && bk.getSheet() != null) {
				freezeType = bk.getSheet().getSplitFreezeType(bk.getActiveViewID());
				PivotCellProvider[] sviews = bk.getSheet().getAllSheetViewModel();
				if(sviews != null && sviews.length>1){
					freezeType = 1;
				}
			}
		}

		if (shapeView != null) {
			// Paints when appChart exists and is not editing, does not draw its border, or the
			// sheet has a freeze type; dialog charts always paint.
			if (appChart != null && (!appChart.isEditing() || !appChart.isDrawBorder() || freezeType > 0) || isDialogChart) {
				shapeView.setPrint(printOrRecord);
				shapeView.setColorModel(isBw);
				// On screen, outside link and dialog charts and while selection mode is off, the
				// border is kept except for members of a link chart; in every other case it is
				// turned off for this paint.
				if (!printOrRecord && !isLinkChart && !isDialogChart
						&& !MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
					if (appChart != null && appChart.isMemberOfLinkChart()) {
						shapeView.setDrawBorder(false);
					}
				} else {
					shapeView.setDrawBorder(false);
				}

				// The workbook's two must-save flags are read before applyFont and written back
				// after, so painting the shape layer leaves them as they were.
				boolean mustSave = workbook.isMustSave();
				boolean msMSave = workbook.isMSMustSave();
				if (printOrRecord) {
					shapeView.setPrintMode(true);
				} else {
					shapeView.setPrintMode(false);
				}
				if (isLinkChart) {
					shapeView.setLinkBox(true);
				}
				shapeView.applyFont((GraphicsContext) g);
				shapeView.setLinkBox(false);
				workbook.mustSave(mustSave);
				workbook.mSMustSave(msMSave);
				// Print off, colour mode 0, link box off and border on are restored after each
				// paint so the next one starts from the same state.
				shapeView.setPrint(false);
				shapeView.setColorModel(0);
				shapeView.setDrawBorder(true);
			}
		}
	}

	/**
	 * 处理图表的布局、数据和外形刷新标识
	 */
	private void processLayoutFlag() {
		// Moves the three stored refresh requests into the local flags; this only ever sets them,
		// so a pending local request is never cleared here. Outside link charts the stored flags
		// are cleared once taken; a link chart leaves them set in the sheet.
		boolean nRedraw;
		boolean nRDat;
		boolean nRShp;
		nRedraw = ChartAttrUtil.needsLayOut(isheet, chartIndex);
		nRDat = ChartAttrUtil.needsDataRefresh(isheet, chartIndex);
		nRShp = ChartAttrUtil.needsShapeRefresh(isheet, chartIndex);
		if (nRedraw) {
			needLayout = true;
			if (!isLinkChart) {
				ChartAttrUtil.setNeedsLayOut(isheet, chartIndex, false);
			}
		}
		if (nRDat) {
			needRefreshData = true;
			if (!isLinkChart) {
				ChartAttrUtil.setNeedsDataRefresh(isheet, chartIndex, false);
			}
		}
		if (nRShp) {
			needRefreshShape = true;
			if (!isLinkChart) {
				ChartAttrUtil.setNeedsShapeRefresh(isheet, chartIndex, false);
			}
		}
	}

	/**
	 * 停止图表元素编辑
	 */
	private void stopElementEdit() {
		// Stops editing on the first of the main, X and Y titles that is editing; scale, secondary
		// and Z titles are not checked, and at most one title is stopped per call.
		VTitle title1 = null;
		if (title != null && title.isEditing()) {
			title1 = title;
		} else if (xTitle != null && xTitle.isEditing()) {
			title1 = xTitle;
		} else if (yTitle != null && yTitle.isEditing()) {
			title1 = yTitle;
		} else {
			return;
		}
		title1.stopEdit();
	}

	public void addShapeView(int width, int height) {
		// Sizes the shape view and, for a chart on a sheet that is neither a link nor a dialog
		// chart, points the controller at an editor: the sheet chart's mediator when that chart
		// has nothing selected or this is a child chart, otherwise the sheet view's mediator. With
		// no shapeView the call does nothing.
		if (shapeView != null) {
			shapeView.layout(0, 0, width, height);
			SheetView sheetView = MainApp.getInstance().getActiveTable();
			if (sheetView != null && !isLinkChart && !isDialogChart) {
				VChart viewChart1 = sheetView.getSheetChart();
				GraphicsMediator mediator = viewChart1 != null
						&& (viewChart1.getSelectItem() < 0 || isChildChart)
						? viewChart1.getChartMediator() : sheetView.getMediator();
				chartMediator.setEditor(mediator);
			}
		}
	}

	public void addTitle(int type, String s, boolean isTemp) {
		// Adds, replaces or removes the main (type 0), X (1) or Y (2) title; any other type
		// returns without change. The view is created if missing and its current text read into
		// nowtitle unless isTemp. An empty result removes both view and stored object; otherwise a
		// new Text with a trailing newline replaces the object, and layout is requested in every
		// case past the switch.
		int titleIndex = 0;
		String nowtitle = null;
		switch (type) {
		case 1:
			if (xTitle == null) {
				xTitle = new VTitle(this);
				xTitle.setTitleIndex(1);
			}
			titleIndex = 1;
			if (xTitle.getText() == null || isTemp) {
				nowtitle = null;
			} else {
				nowtitle = ((Text) xTitle.getText()).getText();
			}
			break;
		case 2:
			if (yTitle == null) {
				yTitle = new VTitle(this);
				yTitle.setTitleIndex(2);
			}
			titleIndex = 2;
			if (yTitle.getText() == null || isTemp) {
				nowtitle = null;
			} else {
				nowtitle = ((Text) yTitle.getText()).getText();
			}
			break;
		case 0:
			if (title == null) {
				title = new VTitle(this);
				title.setTitleIndex(0);
			}
			titleIndex = 0;
			if (title.getText() == null || isTemp) {
				nowtitle = null;
			} else {
				nowtitle = ((Text) title.getText()).getText();
			}
			// Adding the main title also clears bit 0 of attribute -187 on title slot 0.
			int allState = ChartAttrUtil.readIntAttrStored(isheet,
					chartIndex, 786432, 0, -187);
			allState = ChartAttrUtil.setBitFlag(allState, false, 0);
			ChartAttrUtil.setIntAttrWithDefaults(isheet, chartIndex,
					786432, 0, -187, allState);
			break;
		default:
			return;
		}

		// Examples: addTitle(0, " Sales ", true) caches "Sales" and stores the text as given; a
		// later addTitle(0, "x", false) stores the cached "Sales" instead. addTitle(1, null,
		// false) with existing text "Q1" caches "Q1" but s stays null, so the X title is removed.
		if (isTemp) {
			titleContentMap.put(titleIndex, s.trim());
		} else {
			if (s == null && nowtitle != null && nowtitle.length() > 0) {
				titleContentMap.put(titleIndex, nowtitle.trim());
			} else if ((s != null && titleContentMap.get(titleIndex) != null)) {
				s = titleContentMap.get(titleIndex);
			}
		}
		if (s == null || s.length() == 0) {
			if (type == 1) {
				xTitle = null;
			} else if (type == 2) {
				yTitle = null;
			} else if (type == 0) {
				title = null;
			}
			ChartDataUtils.removeObject(isheet, chartIndex,
					786432, titleIndex);

		} else {
			// A Y title on a chart whose axes are not reversed, or an X title on one whose axes
			// are, gets 90 written to attribute 26/-255 of its slot before the text is replaced.
			if (type == 2 && !isAxisRev()) {
				ChartAttrUtil.setIntAttrStored(isheet, chartIndex, 786432,
						2, 26, -255, 90);
			} else if (type == 1 && isAxisRev()) {
				ChartAttrUtil.setIntAttrStored(isheet, chartIndex, 786432,
						1, 26, -255, 90);
			}
			Text t = new Text(ChartAttrUtil.readIntAttrStoredFlag(
					isheet, chartIndex, 196608, 10), (s + "\n")
					.toCharArray(), isheet);
			ChartDataUtils.setObjectAt(isheet, chartIndex,
					786432, titleIndex, t);
		}
		ChartAttrUtil.setNeedsLayOut(isheet, chartIndex, true);
	}

	/**
	 * 判断是否不能编辑
	 * 
	 */
	public boolean cantEdit() {
		if (getChartType() == 9) {
			return true;
		}
		return false;
	}

	/**
	 * 返回图表是否是按行绘制
	 * 
	 * @return true or false
	 */
	public boolean chartIsRow() {
		// True when bit 8 of the -197 value is set; the same value holds the legend bit 3 and the
		// axis bits read by isAxisVisible.
		int notationAttrIndex = ChartAttrUtil.readIntAttrStoredFlag(
				isheet, chartIndex, 196608, -197);
		if (ChartAttrUtil.isBitSet(notationAttrIndex, 8)) {
			return true;
		}
		return false;
	}

	/**
	 * 图表元素是否全选
	 */
	public boolean chartSelectAll() {
		// Both 0 and 1 count as the whole chart selected, the same pair pick uses to decide when
		// to refresh series ranges.
		return selectItem == 0 || selectItem == 1;
	}

	protected void clearCategoryValues() {
		categoryValues = null;
	}

	public void createShapeComponent() {
		// Keeps an existing shape model but always builds a new controller and view and adds that
		// view as a child; init calls it once from the constructor.
		if (shapeModel == null) {
			shapeModel = new ChartObjectModel(this);
		}
		chartMediator = new ChartController(shapeModel);
		shapeView = new ChartView(getContext(),chartMediator);
		shapeView.layout(0, 0, getWidth(), getHeight());
		addView(shapeView);
	}

	public void dataChange() {
		PasteLinkUtils.removeLinkOfContent(appChart);
	}

	/**
	 * 删除某一点的属性
	 * 
	 * @param index
	 *            某一点的索引
	 */
	public void deletePointAttrs(int index) {
		ChartDataUtils.clearPointAttr(isheet, chartIndex, index);
	}

	/**
	 * 停止编辑时，销毁TextObject对象及趋势线的编辑元素。
	 */
	public void disTextObject() {
		// Disposes both text editors and every trend line's edit element; titles, legend and data
		// stay, so the chart can still be painted afterwards.
		if (textPane != null) {
			textPane.dispose();
			textPane = null;
		}
		if (textPane2 != null) {
			textPane2.dispose();
			textPane2 = null;
		}
		ArrayList<VTrendLine> trList = this.chartArea.getTrendList();
		if (trList != null) {
			int trListSize = trList.size();
			for (int i = 0; i < trListSize; i++) {
				trList.get(i).disposeElement();
			}
		}
	}

	public void dispose() {
		// Tears down in a fixed order: text editors, legend, all nine title views, plot area,
		// cached data, then shape view, controller and model. Afterwards isheet, chartArea,
		// shapeView and chartMediator are null, so painting or data getters must not be called on
		// this instance again.
		text = null;
		if (textPane != null) {
			textPane.dispose();
			textPane = null;
		}
		if (textPane2 != null) {
			textPane2.dispose();
			textPane2 = null;
		}
		if (legend != null) {
			disposeLegend();
		}
		disposeTitle();
		disposeXTitle();
		disposeYTitle();
		disposeXScaleTitle();
		disposeYScaleTitle();
		disposeSubYScaleTitle();
		disposeSubXScaleTitle();
		disposeSecTitle();
		disposeZTitle();
		if (chartArea != null) {
			chartArea.dispose();
			chartArea = null;
		}
		isheet = null;
		seriesIndexMap = null;
		xValues = null;
		yValues = null;
		zValues = null;
		nameValues = null;
		categoryLabels = null;
		formatXValues = null;
		formatYValues = null;
		formatCategoryLabels = null;
		categoryValues = null;
		isXValuesString = null;
		appChart = null;
		if (shapeView != null) {
			shapeView.dispose();
			shapeView = null;
		}

		if (chartMediator != null) {
			chartMediator.dispose();
			chartMediator = null;
		}
		if (shapeModel != null) {
			shapeModel.clearState();
			shapeModel = null;
		}
		container = null;
	}

	public void disposeLegend() {
		// Unlike the title disposers this has no null check; callers must make sure legend exists,
		// as dispose does.
		legend.dispose();
		legend = null;
	}

	public void disposeSecTitle() {
		if (ySecTitle != null) {
			ySecTitle.dispose();
			ySecTitle = null;
		}
	}

	public void disposeSubXScaleTitle() {
		if (subXScaleTitle != null) {
			subXScaleTitle.dispose();
			subXScaleTitle = null;
		}
	}

	public void disposeSubYScaleTitle() {
		if (subYScaleTitle != null) {
			subYScaleTitle.dispose();
			subYScaleTitle = null;
		}
	}

	public void disposeTitle() {
		if (title != null) {
			title.dispose();
			title = null;
		}
	}

	public void disposeXScaleTitle() {
		if (xScaleTitle != null) {
			xScaleTitle.dispose();
			xScaleTitle = null;
		}
	}

	public void disposeXTitle() {
		if (xTitle != null) {
			xTitle.dispose();
			xTitle = null;
		}
	}

	public void disposeYScaleTitle() {
		if (yScaleTitle != null) {
			yScaleTitle.dispose();
			yScaleTitle = null;
		}
	}

	public void disposeYTitle() {
		if (yTitle != null) {
			yTitle.dispose();
			yTitle = null;
		}
	}

	public void disposeZTitle() {
		if (zTitle != null) {
			zTitle.dispose();
			zTitle = null;
		}
	}

	/**
	 * Stores the edit container and starts editing the title matching selection 7, 9 or 8; any
	 * other selection or a missing title changes only the container.
	 */
	public void editTitle(EditHandler contain) {
		container = contain;
		VTitle title = null;
		if (getSelectItem() == 7) {
			title = getTitle();
		} else if (getSelectItem() == 9) {
			title = getXTitle();
		} else if (getSelectItem() == 8) {
			title = getYTitle();
		}
		if (title == null) {
			return;
		}
		title.beginEdit();
	}

	public ApplicationChart getApplicatinChart() {
		return appChart;
	}

	public com.android.java.awt.geom.Arc2D getArc() {
		return topArc;
	}

	public int getAutoScale() {
		// A value of 0 makes getShareTextAttIndex scale fonts by the width factor alone; any other
		// value multiplies by scale as well.
		return ChartAttrUtil.readIntAttrStoredFlag(isheet, chartIndex, 196608, -194);
	}

	public Rectangle getBounds() {
		return new Rectangle(getLeft(), getTop(), getWidth(), getHeight());
	}

	public String[][] getCategoryLabels() {
		// Rebuilt from the sheet when missing or flagged stale; getCategoryLabels2 uses the same
		// loader with true as its last argument.
		if (categoryLabels == null || categoryLabelsChanged) {
			categoryLabels = ChartSeriesData.getLabelMatrixFlagged(isheet, chartIndex, maxPointNum, false);
			categoryLabelsChanged = false;
		}
		return categoryLabels;
	}

	public String[][] getCategoryLabels2() {
		if (categoryLabels2 == null || categoryLabels2Changed) {
			categoryLabels2 = ChartSeriesData.getLabelMatrixFlagged(isheet, chartIndex, maxPointNum, true);
			categoryLabels2Changed = false;
		}
		return categoryLabels2;
	}

	public double[] getCategoryValues() {
		// Falls back to the sequence ChartSeriesData.createSequence builds over maxPointNum when
		// the sheet returns no numbers.
		if (categoryValues == null || categoryValuesChanged) {
			categoryValues = ChartSeriesData.getNumberArray(isheet,
					chartIndex, maxPointNum);
			if(categoryValues == null){
				categoryValues = ChartSeriesData.createSequence(getMaxPointNum(),false);
			}
			categoryValuesChanged = false;
		}
		return categoryValues;
	}

	public VChartArea getChartArea() {
		return chartArea;
	}

	public ChartView getChartCanvas() {
		return shapeView;
	}

	@Override
	public int getChartIndex() {
		return chartIndex;
	}

	@Override
	public ChartController getChartMediator() {
		return chartMediator;
	}

	public int getChartPercent( boolean contrals) {
		// Reads the 16424 value when contrals is true and the 16425 value otherwise.
		return ChartAttrUtil.readIntSimple(isheet, chartIndex, 196608, contrals ? 16424 : 16425);
	}

	@Override
	public ChartObjectModel getChartShapeModel() {
		return shapeModel;
	}

	@Override
	public int getChartSubType() {
		// The 16209 value packs the main type in its high 16 bits and the sub type in its low 16
		// bits; 0x00040002 gives type 4 and sub type 2.
		return ChartAttrUtil.readIntSimple(isheet, chartIndex, 196608, 16209) & 0xFFFF;
	}

	/**
	 * 返回图表主类型
	 */
	@Override
	public int getChartType() {
		return (ChartAttrUtil.readIntSimple(isheet, chartIndex, 196608, 16209) >> 16) & 0xFFFF;
	}

	public ColorScheme getColorScheme() {
		return colorScheme;
	}

	/**
	 * 获取组合图表子类型
	 * 
	 * @param seriesIndex
	 *            系列索引
	 * @return 组合图表子类型
	 */
	public int getComBinationChartSubType(int seriesIndex) {
		// Per-series counterpart of getChartSubType: the low 16 bits of that series' category
		// index value.
		return ChartAttrUtil.getCategoryIndex(isheet, chartIndex,
				seriesIndex) & 0xFFFF;
	}

	/**
	 * 获取组合图表主类型
	 * 
	 * @param seriesIndex
	 *            系列索引
	 * @return 组合图表主类型
	 */
	public int getComBinationChartType(int seriesIndex) {
		// The high 16 bits give that series' type in a combination chart; initElement and
		// paintChart use the same shift on the first series, and mouseReleased on the picked one.
		return ChartAttrUtil.getCategoryIndex(isheet, chartIndex,
				seriesIndex) >> 16;
	}

	public EditHandler getContainer() {
		return container;
	}

	public int getDataAutoScale() {
		int style = ChartAttrUtil.readIntAttrStoredFlag(isheet,
				chartIndex, 393216, -191);
		return style;
	}

	@Override
	public int getDataIndex() {
		return dataIndex;
	}

	public int getDataPointPercent(int seriesIndex, boolean gap) {
		return ChartAttrUtil.readIntOthers(isheet, chartIndex,
				327680, seriesIndex, 16426);
	}

	public int getDataTableShareTextAttIndex(boolean isAuto) {
		return getDataTableShareTextAttIndex(isAuto, getWidthScale());
	}

	public int getDataTableShareTextAttIndex(boolean isAuto, float w) {
		// Resolves the data-table font: falls back to the chart text style with wType 12 when
		// 393216/10 is -1, uses scale * 0.78125 for dialog charts, and otherwise scales by ww
		// alone when getDataAutoScale is 0 or by scale * ww. isAuto forces ww to 1: scale 2, w 1.5
		// and a non-zero auto-scale give 3.0, or 2.0 with isAuto.
		float ww = isAuto ? 1 : w;
		int style = ChartAttrUtil.readIntAttrStoredFlag(isheet,
				chartIndex, 393216, 10);
		if (style == -1) {
			return getShareTextAttIndex(isAuto, w, true, 12);
		}
		if (isDialogChart) {
			return ChartCommage.getScaleFontIndex(this, scale * 0.78125F, style);
		}
		boolean b = getDataAutoScale() == 0 ? true : false;
		return ChartCommage.getScaleFontIndex(this, b ? (double) ww : getScale() * ww, style);
	}

	/**
	 * 查看绘制索引
	 * 
	 * @return 绘制索引
	 */
	public int getDrawIndex() {
		return drawIndex;
	}

	public ChartInteriorRegion getEditComponent() {
		// Maps selectItem to the view whose text can be edited; the codes differ from title
		// indices, e.g. selection 9 is the X title stored in slot 1. Any other code, or a missing
		// view, gives null.
		if (selectItem == 7) {
			return title;
		} else if (selectItem == 9) {
			return xTitle;
		} else if (selectItem == 8) {
			return yTitle;
		} else if (selectItem == 15) {
			return xScaleTitle;
		} else if (selectItem == 16) {
			return yScaleTitle;
		} else if (selectItem == 23) {
			return ySecTitle;
		} else if (selectItem == 25) {
			return subYScaleTitle;
		} else if (selectItem == 24) {
			return subXScaleTitle;
		} else if (selectItem == 34) {
			return zTitle;
		}
		return null;
	}

	public float getEditTitleViewHeight() {
		// Returns -1 when none of the main, X or Y titles is editing; scale and secondary titles
		// are not considered.
		if (getTitle() != null && getTitle().isEditing()) {
			return getTitle().getViewHeight();
		} else if (getXTitle() != null && getXTitle().isEditing()) {
			return getXTitle().getViewHeight();
		} else if (getYTitle() != null && getYTitle().isEditing()) {
			return getYTitle().getViewHeight();
		}
		return -1;
	}

	public float getEditTitleViewY() {
		if (getTitle() != null && getTitle().isEditing()) {
			// Adds appChart's view y to the title's y, so appChart must be set whenever a title
			// can be edited.
			return appChart.getViewY() + getTitle().getViewY();
		} else if (getXTitle() != null && getXTitle().isEditing()) {
			return appChart.getViewY() + getXTitle().getViewY();
		} else if (getYTitle() != null && getYTitle().isEditing()) {
			return appChart.getViewY() + getYTitle().getViewY();
		}
		return -1;
	}

	public TextAttribute2 getFontAttribute() {
		// Resolves the chart text style from 196608/10, or the sheet default when that is -1,
		// through the workbook's shared attribute library.
		int shareTextAttrIndex = ChartAttrUtil.readIntAttrStoredFlag(
				isheet, chartIndex, 196608, 10);
		if (shareTextAttrIndex == -1) {
			shareTextAttrIndex = ChartAttrUtil.getDefaultStyleId(isheet);
		}
		return AttributeUtil.getTextAttribute(shareTextAttrIndex,
				isheet.getParent().getSharedAttrLib(), null);
	}

	public String[][] getFormatCategoryLabels() {
		// Uses the same loader initAllSeriesValues uses for labels2, so after a category-type
		// reload this is already filled and only rebuilt when flagged stale.
		if (formatCategoryLabels == null || formatCategoryChanged) {
			formatCategoryLabels = ChartSeriesData.getLabelMatrixChecked(isheet, chartIndex, maxPointNum);
			formatCategoryChanged = false;
		}
		return formatCategoryLabels;
	}

	public String[][] getFormatCategoryLabels2() {
		if (formatCategoryLabels2 == null || formatCategoryChanged2) {
			formatCategoryLabels2 = ChartSeriesData.getFormattedLabelMatrixFlagged(
					isheet, chartIndex, maxPointNum, true);
			formatCategoryChanged2 = false;
		}
		return formatCategoryLabels2;
	}

	public String[] getFormatXValues(int seriesIndex) {
		// Rebuilds both X format arrays through initFormatValues when stale, then looks the series
		// up by display position; null when the series is unknown or the X values were never
		// loaded.
		if (formatXValues == null || formatXChanged) {
			initFormatValues(false);
			formatXChanged = false;
		}
		if (formatXValues != null) {
			int index = mapSeriesIndex(seriesIndex);
			if (index >= 0 && index < formatXValues.length) {
				return formatXValues[index];
			}
		}
		return null;
	}

	public String[] getFormatYValues(int seriesIndex) {
		if (formatYValues == null || formatYChanged) {
			initFormatValues(true);
			formatYChanged = false;
		}
		if (formatYValues != null) {
			int index = mapSeriesIndex(seriesIndex);
			if (index >= 0 && index < formatYValues.length) {
				return formatYValues[index];
			}
		}
		return null;
	}

	public float getHeightScale() {
		return heightScale;
	}

	@Override
	public ChartObject getIApplicationChart() {
		return getApplicatinChart();
	}

	@Override
	public DoorsSheet getISheet() {
		return this.isheet;
	}

	public BufferedImage getImage() {
		return image;
	}

	/**
	 * 返回初始高度
	 * 
	 * @return 初始高度
	 */
	public int getInitHeight() {
		// Returns the initial height in pixels; the stored value is in density-independent units,
		// so 100 at density 2 gives 200. Integer.MAX_VALUE means unset and gives 120 units; a
		// negative value is replaced by the current height divided by heightScale, stored back in
		// units and returned in pixels.
		int h = ChartAttrUtil.readIntSimpleFlag(isheet,
				chartIndex, 196608, 16198, false);
		if (h == Integer.MAX_VALUE) {
			return (int) (Units.density * 120.0F);
		} else if (h < 0) {
			float f = getHeight() / heightScale;
			setInitHeight((int) (f / Units.density));
			return (int) f;
		} else {
			return (int) (h * Units.density);
		}
	}

	public int getInitWidth() {
		// Same rules as getInitHeight, with a default of 200 units and widthScale in place of
		// heightScale.
		int w = ChartAttrUtil.readIntSimpleFlag(isheet, chartIndex,
				196608, 16197, false);
		if (w == Integer.MAX_VALUE) {
			return (int) (Units.density * 200.0F);
		} else if (w < 0) {
			float f = getWidth() / widthScale;
			setInitWidth((int) (f / Units.density));
			return (int) f;
		} else {
			return (int) (w * Units.density);
		}
	}

	/**
	 * 根据数据标签宽高获取点坐标系的位置
	 * 
	 * @param width
	 *            标签宽
	 * @param height
	 *            标签高
	 * @return 加上绘图区偏移后的坐标
	 */
	public int[] getLabelOriCoordNew(int width, int height) {
		// Uses only the first renderer in the draw list and shifts its first two entries by the
		// plot view origin; {10, 20, ...} with origin (5, 8) becomes {15, 28, ...}. Null when
		// nothing is drawn or the renderer returns null.
		if (chartArea.getChartDrawList().size() == 0) {
			return null;
		}
		// 获取第一个图形
		int[] rect = chartArea.getChartDrawList().get(0).computeLabelSizes(width, height);
		if (rect != null) {
			rect[0] += chartArea.getViewX();
			rect[1] += chartArea.getViewY();
		}
		return rect;
	}

	@Override
	public int getLastSeriesIndex() {
		return ChartDataUtils.getLastSeriesIndex(isheet,chartIndex);
	}

	/**
	 * 返回标题布局方式
	 */
	public int getLayoutTitleMode() {
		return ChartAttrUtil.readIntSimple(isheet, chartIndex,
				196608, 16606);
	}

	public VLegend getLegend() {
		return legend;
	}

	@Override
	public int getMaxPointNum() {
		return maxPointNum;
	}

	public int getModelHeight() {
		// Model height minus the shadow width; modelHeight 150 with the shadow bit set gives 147.
		return modelHeight - getShadowWidth();
	}

	public int getModelWidth() {
		return modelWidth - getShadowWidth();
	}

	public String getNameValue(int seriesIndex) {
		return getNameValue(seriesIndex, 0);
	}

	public String getNameValue(int seriesIndex, int emptyType) {
		return getNameValue(seriesIndex, emptyType, false);
	}

	public String getNameValue(int seriesIndex, int emptyType, boolean isSMC) {
		return getNameValue(seriesIndex, emptyType, isSMC, false);
	}

	public String getNameValue(int seriesIndex, int emptyType, boolean isSMC,
			boolean numuseS) {
		// Returns the cached legend name, or null when the series is not in seriesIndexMap. A null
		// name becomes, by emptyType, the 1-based number (1), a wizard string (2), chartSeries
		// plus the number (3), or an empty string; an empty name gives the number for emptyType 1
		// and chartSeries plus the number otherwise, trimmed first when isSMC or numuseS. Series 2
		// with an empty name and emptyType 0 gives chartSeries + "3".
		int index = mapSeriesIndex(seriesIndex);
		if (index >= 0 && index < nameValues.length) {
			String name = nameValues[index];
			if (name == null) {
				if (emptyType == 1) {
					return String.valueOf(seriesIndex + 1);
				} else if (emptyType == 2) {
					return ChartWizardConstantsObj.STEP_TWO_2[9];
				} else if (emptyType == 3) {
					return ChartStrings.chartSeries.concat(String.valueOf(seriesIndex+1));
				} else {
					return "";
				}
			} else if (name.length() == 0) {
				if (isSMC) {
					return emptyType == 1 ? String.valueOf((seriesIndex + 1))
							: ChartStrings.chartSeries.trim()
									.concat(String.valueOf(seriesIndex + 1));
				} else if (numuseS) {
					return emptyType == 1 ? String.valueOf((seriesIndex + 1))
							: ChartStrings.chartSeries.trim()
									.concat(String.valueOf(seriesIndex + 1));
				} else {
					return emptyType == 1 ? String.valueOf((seriesIndex + 1))
							: ChartStrings.chartSeries.concat(String.valueOf(seriesIndex+1));
				}
			}
			return nameValues[index];
		}
		return null;
	}

	/**
	 * 返回Z轴名称标题
	 * @param seriesIndex 系列索引
	 * @return Z轴名称
	 */
	public String getNameValueForZAxis(int seriesIndex){
		// Checks presence through the cache but reads the name fresh with mode 4; a missing name
		// becomes "S" plus the 1-based index, so series 0 gives "S1".
		int index = mapSeriesIndex(seriesIndex);
		if (index >= 0 && index < nameValues.length) {
			String name = ChartSeriesData.getSeriesNameWithMode(isheet, chartIndex, seriesIndex, 4);
			if(name == null){
				name = "S" + String.valueOf(seriesIndex+1);
			}
			return name;
		}
		return null;
	}

	public Rectangle getOldConverRect() {
		return oldConverRect;
	}

	public View getParentComponent() {
		return component;
	}

	public EditorController getParentMediator() {
		return this.chartMediator.getEditor();
	}

	public int getPieDataIndex() {
		return piePickDataIndex;
	}

	public int getPieTipV() {
		return pieTipV;
	}

	public float getScale() {
		return scale;
	}

	@Override
	public int getSelectItem() {
		return selectItem;
	}

	@Override
	public int[] getSeriesArray() {
		// Reads the filtered series list from the sheet on every call; recalc, paintChart and the
		// lazy getters each query it anew.
		return ChartDataUtils.getAllSeriesIndicesFiltered(isheet, chartIndex);
	}

	public int getShareLineStyleIndex() {
		return ChartAttrUtil.readIntAttrStoredFlag(isheet,
				chartIndex, 196608, 27);
	}

	public int getShareTextAttIndex(boolean isAuto, float w,boolean hasSrcAttr, int wType) {
		// Returns the chart text style scaled for display. When none is stored (-1) it returns -1
		// if hasSrcAttr is false; otherwise it builds a style from the BorderStyles entries for
		// the 16630 key and wType, or takes the sheet default when the key is not positive.
		// Scaling then follows the dialog and auto-scale rules of getDataTableShareTextAttIndex,
		// with getAutoScale deciding.
		float ww = isAuto ? 1 : w;
		int attrIndex = ChartAttrUtil.readIntAttrStoredFlag(isheet,
				chartIndex, 196608, 10);
		if(attrIndex == -1){
			if(!hasSrcAttr){
				return attrIndex;
			}
			int keyIndex = ChartAttrUtil.getChartAttr16630(isheet, chartIndex);
			if(keyIndex > 0){
				int fontIndex = BorderStyles.getFontIndex(keyIndex, wType);
				int fontStyle = BorderStyles.getFontStyle(keyIndex, wType);
				int fontSize = BorderStyles.getFontSize(keyIndex, wType);
				int color = BorderStyles.getFontColor(keyIndex, wType);
				attrIndex = ChartAttrUtil.createTextStyle(isheet, fontIndex, fontStyle, fontSize, color);
			}else{
				attrIndex = ChartAttrUtil.getDefaultStyleId(isheet);
			}
		}
		if (isDialogChart) {
			return ChartCommage.getScaleFontIndex(this, getScale() * 0.78125F, attrIndex);
		}
		boolean b = getAutoScale() == 0 ? true : false;
		return ChartCommage.getScaleFontIndex(this, b ? (double) ww : scale * ww, attrIndex);
	}

	public SharedAttrLib getSharedAttrLib() {
		return isheet.getParent().getSharedAttrLib();
	}

	public com.android.java.awt.geom.Arc2D getSmallArc() {
		return smallArc;
	}

	public VTitle getSubXScaleTitle() {
		return subXScaleTitle;
	}

	public VTitle getSubYScaleTitle() {
		return subYScaleTitle;
	}

	public Text getText() {
		// Lazily creates a one-character placeholder text and keeps it until dispose.
		if (text == null) {
			text = new Text();
			char f[] = { 'a' };
			text.setText(f);
		}
		return text;
	}

	/**
	 * 获取图表的TextObject输入框对象
	 * 
	 * @return TextObject输入框对象
	 */
	public TextObjectEditor getTextObject() {
		// Reuses the editor while its range is still attached to a sheet, otherwise replaces it;
		// either way it is rebound to the current sheet and shared library on every call.
		if (textPane != null) {
			if (textPane.getRangeForFC() == null
					|| textPane.getRange().getSheet() == null) {
				textPane.dispose();
				textPane = new TextObject(isheet, 19, true);
			}
		} else {
			textPane = new TextObject(isheet, 19, true);
		}
		textPane.setCellObjectSheet(isheet);
		textPane.setShareLib(isheet.getParent().getSharedAttrLib());
		return textPane;
	}

	public TextObjectEditor getTextObjectForTrend() {
		// 所属sheet不一致时清除
		if (textPane2 != null && textPane2.getCellObjectSheet() != isheet) {
			textPane2.dispose();
			textPane2 = null;
		}
		if (textPane2 == null) {
			textPane2 = new TextObject(isheet, 19, true);
			textPane2.setCellObjectSheet(isheet);
			textPane2.setShareLib(isheet.getParent().getSharedAttrLib());
		}
		return textPane2;
	}

	public VTitle getTitle() {
		return title;
	}

	public SparseArray<String> getTitleContentMap(){
		return titleContentMap;
	}

	public EUndoManager getUndoManager() {
		return chartUndoManager;
	}

	@Override
	public int getViewHeight() {
		return getViewHeight(heightScale);
	}

	public int getViewHeight(float scale) {
		return (int) ( (modelHeight - getShadowWidth()) * scale);
	}

	@Override
	public int getViewWidth() {
		return getViewWidth(widthScale);
	}

	public int getViewWidth(float scale) {
		return (int) ( (modelWidth - getShadowWidth()) * scale);
	}

	public float getWidthScale() {
		return widthScale;
	}

	/**
	 * 获取当前编辑框内的格式化简单文本
	 * 
	 * @return 正在编辑的文本，没有时返回null
	 */
	public SimpleTextView getWord() {
		// Returns the text view of the first editing title in a fixed order. With no editing title
		// it asks the data-label renderers, the last highlighted one winning, and failing that the
		// first editing trend line that has a text object; null when none applies.
		VTitle title1 = null;
		SimpleTextView t = null;
		if (title != null && title.isEditing() && title.getTextObj() != null) {
			title1 = title;
		} else if (xTitle != null && xTitle.isEditing()
				&& xTitle.getTextObj() != null) {
			title1 = xTitle;
		} else if (yTitle != null && yTitle.isEditing()
				&& yTitle.getTextObj() != null) {
			title1 = yTitle;
		} else if (xScaleTitle != null && xScaleTitle.isEditing()
				&& xScaleTitle.getTextObj() != null) {
			title1 = xScaleTitle;
		} else if (yScaleTitle != null && yScaleTitle.isEditing()
				&& yScaleTitle.getTextObj() != null) {
			title1 = yScaleTitle;
		} else if (ySecTitle != null && ySecTitle.isEditing()
				&& ySecTitle.getTextObj() != null) {
			title1 = ySecTitle;
		} else if (subYScaleTitle != null && subYScaleTitle.isEditing()
				&& subYScaleTitle.getTextObj() != null) {
			title1 = subYScaleTitle;
		} else if (subXScaleTitle != null && subXScaleTitle.isEditing()
				&& subXScaleTitle.getTextObj() != null) {
			title1 = subXScaleTitle;
		} else if (zTitle != null && zTitle.isEditing()&& zTitle.getTextObj() != null) {
			title1 = zTitle;
		}

		if (title1 != null) {
			TextObjectEditor obj = title1.getTextObj();
			return obj.getEWord();
		} else {
			for (ChartLabelRenderer r : chartArea.getChartDrawList()) {
				if (r != null && r.getHighlightIndex() != -1) {
					int seri = getDataIndex();
					// dataIndex holds series and point counted from 1 in its two halves; both are
					// shifted to 0-based, so (3 << 16) + 5 becomes (2 << 16) + 4.
					seri = (((seri >> 16) - 1) << 16) + ((seri & 0xffff) - 1);
					t = r.getTextObjectAt(seri).getEWord();
				}
			}

			if (t == null) {
				ArrayList<VTrendLine> trendlist = chartArea.getTrendList();
				for (VTrendLine line : trendlist) {
					if (line.isEditing() && line.getTextObject() != null) {
						TextObjectEditor obj = line.getTextObject();
						return obj.getEWord();
					}
				}
			}
		}
		return t;
	}

	public boolean getXAxes0IsRadar() {
		return getChartArea().getXAxes(0).isRadar();
	}

	public boolean getXAxes1IsRadar() {
		return getChartArea().getXAxes(1).isRadar();
	}

	public int[] getXNFInfo(int seriesIndex) {
		// Shares formatXChanged with getFormatXValues: whichever runs first rebuilds both arrays
		// and clears the flag.
		if (xNFInfo == null || formatXChanged) {
			initFormatValues(false);
			formatXChanged = false;
		}
		if(xNFInfo != null){
			int index = mapSeriesIndex(seriesIndex);
			if (index >= 0 && index < xNFInfo.length) {
				return xNFInfo[index];
			}
		}
		return null;
	}

	public VTitle getXScaleTitle() {
		return xScaleTitle;
	}

	public VTitle getXTitle() {
		return xTitle;
	}

	public double[] getXValues(int seriesIndex) {
		// Rebuilds X values for all series when stale without touching seriesIndexMap, so lookups
		// assume getSeriesArray still returns the series in the order initAllSeriesValues mapped.
		if (xValues == null || xValuesChanged) {
			int[] allSeriesIndexs = getSeriesArray();
			int len = allSeriesIndexs.length;
			xValues = new double[len][];
			for (int i = 0; i < len; i++) {
				xValues[i] = ChartSeriesData.getCategoryValues(isheet, chartIndex,
						allSeriesIndexs[i], maxPointNum);
			}
			xValuesChanged = false;
		}
		int index = mapSeriesIndex(seriesIndex);
		if (index >= 0 && index < xValues.length) {
			return xValues[index];
		}
		return null;
	}

	public ChartObjectModel getXlsShapeModel() {
		// Creates the model lazily, so it can be used before createShapeComponent, which then
		// reuses it.
		if (shapeModel == null) {
			shapeModel = new ChartObjectModel(this);
		}
		return shapeModel;
	}

	public int[] getYNFInfo(int seriesIndex) {
		if (yNFInfo == null || formatYChanged) {
			initFormatValues(true);
			formatYChanged = false;
		}
		if(yNFInfo != null){
			int index = mapSeriesIndex(seriesIndex);
			if (index >= 0 && index < yNFInfo.length) {
				return yNFInfo[index];
			}
		}
		return null;
	}

	public VTitle getYScaleTitle() {
		return yScaleTitle;
	}

	public VTitle getYSecTitle() {
		return ySecTitle;
	}

	public VTitle getYTitle() {
		return yTitle;
	}

	@Override
	public double[] getYValues(int seriesIndex) {
		// Unlike the X and Z getters this has no lazy rebuild: yValues is filled only by
		// initAllSeriesValues through recalc, so it is meaningful only after a paint or recalc.
		int index = mapSeriesIndex(seriesIndex);
		if (index >= 0 && index < yValues.length) {
			return yValues[index];
		}
		return null;
	}

	public double[][] getYValues() {
		return yValues;
	}

	public VTitle getZTitle() {
		return zTitle;
	}

	public double[] getZValues(int seriesIndex) {
		// Rebuilt through initZValues when stale; initAllSeriesValues marks it stale for category
		// chart types.
		if (zValues == null || zValuesChanged) {
			initZValues();
			zValuesChanged = false;
		}
		if(zValues != null){
			int index = mapSeriesIndex(seriesIndex);
			if (index >= 0 && index < zValues.length) {
				return zValues[index];
			}
		}
		return null;
	}

	/**
	 * 如果是柱图类型,均返回真
	 * 
	 * @return 是否为柱图类型
	 */
	public boolean hasBarType() {
		// Types 0 and 1 count as bar charts, and so does type 9 with sub type 2 or 3;
		// isBarChartType checks only 0 and 1.
		int chartType = getChartType();
		if (chartType == 0 || chartType == 1) {
			return true;
		}
		if (chartType == 9) {
			int subType = getChartSubType();
			if (subType == 0x02 || subType == 0x3) {
				return true;
			}
		}
		return false;
	}

	public void hideTip() {

	}

	protected void initCategoryValues() {
		// Replaces the category values with the plain sequence over maxPointNum regardless of
		// sheet data and marks them current, so getCategoryValues returns it until the next
		// reload.
		categoryValues = ChartSeriesData.createSequence(getMaxPointNum(), false);
		categoryValuesChanged = false;
	}

	public boolean is100PercentType() {
		int type = getChartType();
		int subType = getChartSubType();
		// Type 1 with sub type 5 is true, type 3 with sub type 2 is false; paintChart hides every
		// scale title for these types.
		return (type < 3 || type == 5)
				&& (subType == 2 || subType ==5);
	}

	public boolean is3DChartType() {
		return ChartDataUtils.isChartTypeWithLabel(isheet, chartIndex);
	}

	public boolean isAreaOuter() {
		return isAreaOut;
	}

	public boolean isAxisRev() {
		int type = getChartType();
		int subType = getChartSubType();
		// True for type 1, or for any type above 9 with sub type 3, 4 or 5; addTitle uses it to
		// choose which axis title gets the 90 value.
		return ((type == 1) || ((type > 9) && (subType == 3 || subType == 4 || subType == 5)));
	}

	public boolean isAxisReversed(int type) {
		boolean i1, i2;
		// Bits 7 and 8 of the axis's -140 value are combined with exclusive or, so setting both
		// gives false.
		i1 = ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrFull(isheet,
						chartIndex, 131072, type, 29, -140), 7);
		i2 = ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrFull(isheet,
						chartIndex, 131072, type, 29, -140), 8);
		return i1 ^ i2;
	}

	/**
	 * 坐标轴是否可见
	 * 
	 * @param i
	 *            坐标轴索引 0-4
	 * @return 是否可见
	 */
	public boolean isAxisVisible(int i) {
		// Axis 0 uses bit 4 of the -197 value and axes 1, 2, 3 and 4 use bits 5, 6, 7 and 9;
		// indices outside 0..4 are not visible. showAxis writes bits 4 and 5, matching axes 0 and
		// 1.
		if (i < 0 || i > 4) {
			return false;
		}
		int lAttr = ChartAttrUtil.readIntAttrStoredFlag(isheet, chartIndex, 196608, -197) ;
		if (i == 0) {
			return (ChartAttrUtil.isBitSet(lAttr, 4));
		} else {
			int v = 0;
			if (i == 1) {
				v = 5;
			} else if (i == 2) {
				v = 6;
			} else if (i == 3) {
				v = 7;
			} else if (i == 4) {
				v = 9;
			} else {
				return false;
			}
			return ChartAttrUtil.isBitSet(lAttr, v);
		}
	}

	public boolean isBarChartType() {
		int type = getChartType();
		return (type == 0 || type == 1);
	}

	public boolean isCategoryString() {
		return isCategoryString;
	}

	public boolean isCategoryString2() {
		return isCategoryString2;
	}

	public boolean isChangeStyleThumbnail() {
		return isChangeStyleThumbnail;
	}

	public boolean isChartDrag() {
		return isChartDrag;
	}

	public boolean isCircularChartType() {
		int type = getChartType();
		return (type == 3 || type == 6 || type == 7);
	}

	public boolean isConversion() {
		return isConversion;
	}

	public boolean isConversionOut() {
		return isConversionOut;
	}

	public boolean isDialogChart() {
		return isDialogChart;
	}

	public boolean isDrag() {
		return isDrag;
	}

	public boolean isFirstCreate() {
		return isFirstCreate;
	}

	public boolean isLegendAdujst() {
		return isLegendAdujst;
	}

	public boolean isLinkChart() {
		return isLinkChart;
	}

	public boolean isNeedRefreshData() {
		return needRefreshData;
	}

	public boolean isPrintChart() {
		return isPrintChart;
	}

	public boolean isRadarChartType() {
		int type = getChartType();
		return type == 7;
	}

	public boolean isResizingByWindow() {
		// True when bit 1 of the -197 value is set.
		return ((ChartAttrUtil.readIntAttrStoredFlag(isheet,
				chartIndex, 196608, -197) >> 1) & 1) == 1;
	}

	public boolean isSecondPie() {
		return isSecondPie;
	}

	public boolean isSheetChart() {
		return isSheetChart;
	}

	/**
	 * 判断是否为单系列图表 此处系列数为1则为单系列
	 */
	public boolean isSingleSeries() {
		int[] allSeriesIndexs = getSeriesArray();
		// True only for exactly one filtered series; no series gives false.
		if (allSeriesIndexs != null && allSeriesIndexs.length == 1) {
			return true;
		}
		return false;
	}

	/**
	 * 判断当前图表是否只有一个序列
	 * 
	 * @param list
	 *            系列索引组
	 * @return 是否只有一个序列
	 */
	@Override
	public boolean isSingleSeries(int[] list, int chartKind, int chartKindCombo) {
		return ChartCommage.isSingleSeries(this, list, chartKind,
				chartKindCombo);
	}

	public boolean isTableAreaVisible() {
		return ChartCommage.isTableAreaEnable(isheet, chartIndex);
	}

	public boolean isTitleAdujst() {
		return isTitleAdujst;
	}

	public boolean isTitleContains(float x, float y) {
		// The main title is tested in chart coordinates and the X and Y titles in plot
		// coordinates; the title for the current selection must exist, as it is used without a
		// null check.
		Point p = new Point();
		p.setLocation(x, y);
		return ((selectItem == 7 && title.getTitleDrawingArea(true,
				true).contains(p))
				|| (selectItem == 9 && xTitle.getTitleDrawingArea(
						false, true).contains(
						new Point(p.x - chartArea.getViewX(), p.y - chartArea
								.getViewY()))) || (selectItem == 8 && yTitle
				.getTitleDrawingArea(false, true)
				.contains(
						new Point(p.x - chartArea.getViewX(),
								p.y - chartArea.getViewY()))));
	}

	@Override
	public boolean isTitleEdit() {
		// Only the main, X and Y titles are considered.
		if ((title != null && title.isEditing())
				|| (xTitle != null && xTitle.isEditing())
				|| (yTitle != null && yTitle.isEditing())) {
			return true;
		}
		return false;
	}

	public boolean isTrans() {
		return trans;
	}

	public boolean isXTitleAdujst() {
		return isXTitleAdujst;
	}

	public boolean isXValueChartType() {
		// Types 4 and 8 are the ones initAllSeriesValues loads with per-series X values.
		int chartType = getChartType();
		return (chartType == 4 || chartType == 8);
	}

	/**
	 * 判定指定系列的x轴值是否为文本
	 * 
	 * @param seriesIndex 系列索引
	 * @return 是否为文本
	 */
	public boolean isXValuesString(int seriesIndex) {
		// Rebuilds the text flags for all series when stale; an unknown series gives false.
		if (isXValuesString == null || xValuesStringChanged) {
			int[] allSeriesIndexs = getSeriesArray();
			int len = allSeriesIndexs.length;
			isXValuesString = new boolean[len];
			for (int i = 0; i < len; i++) {
				isXValuesString[i] = ChartSeriesData.hasNonNumericSeries(isheet,
						chartIndex, allSeriesIndexs[i], maxPointNum);
			}
			xValuesStringChanged = false;
		}
		int index = mapSeriesIndex(seriesIndex);
		return (index >= 0 && index < isXValuesString.length) && isXValuesString[index];
	}

	public boolean isYTitleAdujst() {
		return isYTitleAdujst;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Paints directly only when no parent component was set through setParentComponent. The
		// parent must be a SheetView; a height change since the last draw asks the stored Chart
		// for a data refresh and layout before painting, and any exception from that check is
		// printed while painting continues.
		super.onDraw(canvas);
		if(component == null){
			Graphics galleryContext =  GraphicsContext.createGraphics(getContext(), canvas);
			try{
				int hh =((SheetView)getParent()).getHeight();
				// 容器高度发生变化时，需要重新计算
				if(hh != parentHeight){
					Object o = isheet.getRowObjectOneValue(chartIndex,0);
					if(o instanceof Chart){
						((Chart)o).setNeedRefreshData(true);
						((Chart)o).setNeedLayOut(true);
					}
				}
				parentHeight = ((SheetView)getParent()).getHeight();
			}catch(Exception x){
				x.printStackTrace();
			}

			// Paints in screen mode with colour mode 0 at the current width and height scales.
			paintChart(galleryContext, false, 0);
			galleryContext.dispose();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Lays out the shape view only while it still has no width, so a size set by addShapeView
		// is kept.
		if(shapeView.getWidth() <= 0){
			shapeView.layout(0,0,getWidth(),getHeight());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Converts the new view size back to model units: width 300 at widthScale 1.5 gives
		// modelWidth 200.
		modelWidth = (int) (w / widthScale);
		modelHeight = (int) (h / heightScale);
	}

	/**
	 * @param g
	 * @param printOrRecord
	 * @param isBw
	 */
	public void paintChart(Graphics g, boolean printOrRecord, int isBw) {
		// Draws the border by default and uses the current width and height scales.
		paintChart(g, printOrRecord, isBw, true, getWidthScale(),
				getHeightScale());
	}

	public void paintChart(Graphics g, boolean printOrRecord, int isBw, boolean b,
			float w, float h) {
		// Full paint entry: returns early without graphics or when row object 0 of chartIndex is
		// not a Chart, then takes the stored refresh flags, sets the hint under RenderingHints.b
		// to RenderingHints.d_4 and saves the stroke. Charts whose model width or height is 2 or
		// less are skipped with hint and stroke restored. Otherwise chart, handles (screen only)
		// and shape layer are painted, and noNeedLayout clears the layout and data flags.
		if (g == null)
			return;
		boolean hasShape = false;
        if (isheet != null) {
            Object[] scope = isheet.getRowObject(chartIndex);
            if (scope != null && scope[0] instanceof Chart) {
            	hasShape = true;
            }
        }
        if(!hasShape){
        	return;
        }
		shapeView.setPrintMode(false);
		processLayoutFlag();
		Graphics2D g2d = (Graphics2D) g;
		RenderingHints.Key key = RenderingHints.b;
		Object prev = g2d.getRenderingHint(key);
		g2d.setRenderingHint(key, RenderingHints.d_4);
		Stroke s = g2d.getStroke();

		// The drawing area is the model size scaled by w and h; a 197 by 147 model at w = h = 2
		// gives 394 by 294.
		int h2 = (int) (getModelHeight() * h);
		int w2 = (int) (getModelWidth() * w);
		if (getModelHeight() <= 2 || getModelWidth() <= 2) {
			g2d.setRenderingHint(key, prev);
			g2d.setStroke(s);
			return;
		}
		paintChart(g, w2, h2, printOrRecord, isBw, b, w, h);
		if (!printOrRecord ) {
			drawHandler(g, w, h);
		}
		paintShape(g, isBw, printOrRecord);
		g2d.setRenderingHint(key, prev);
		g2d.setStroke(s);
		noNeedLayout();
	}

	/**
	 * Hit-tests p against the main title in chart coordinates, then the X and Y titles in plot
	 * coordinates, falling back to whole-chart selection 0; phone builds always select the whole
	 * chart. After the test selectItem is 0, 7, 8 or 9, so the sheet view's chart edit mode is
	 * switched on. Series ranges are refreshed for whole-chart selection and shared range state is
	 * cleared for a title. With no series the chart is selected whole and repainted.
	 */
	public int pick(Point p) {
		int[] allSeriesIndexs =  getSeriesArray();
		SheetView sheetView = MainApp.getInstance().getActiveTable();
		if (allSeriesIndexs != null && allSeriesIndexs.length > 0) {
			if (title != null
					&& ChartDataUtils.getChartObject(isheet, chartIndex,
							786432, 0) != null
					&& title.getTitleDrawingArea(true, true).contains(p)) {
				selectItem = 7;
			} else if (xTitle != null
					&& ChartDataUtils.getChartObject(isheet, chartIndex,
							786432, 1) != null
					&& xTitle.getTitleDrawingArea(
							false, true).contains(
						new Point(p.x - chartArea.getViewX(),
							p.y - chartArea.getViewY()))) {
				selectItem = 9;
			} else if (yTitle != null
					&& ChartDataUtils.getChartObject(isheet, chartIndex,
							786432, 2) != null
					&& yTitle.getTitleDrawingArea(
							false, true).contains(
							new Point(p.x - chartArea.getViewX(),
									p.y - chartArea.getViewY()))) {
				selectItem = 8;
			} else {
				selectItem = 0;
			}
			dataIndex = 0;
			if (SystemConfig.PHONE) {
				selectItem = 0;
				dataIndex = 0;
			}
			if (sheetView != null) {
				if (selectItem < 0 && selectItem != -2) {
					sheetView.getMediator().getView().setChartEdit(false);
				} else {
					sheetView.getMediator().getView().setChartEdit(true);
				}
			}

			if (selectItem == 0 || selectItem == 1) {
				SeriesRangeBuilder.refreshChartRanges(this);
			} else {
				SeriesRangeBuilder.clearSharedState();
			}
			return dataIndex;
		} else {
			selectItem = 0;
			repaint();
		}
		return 0;
	}

	public void processMouseEvent(MotionEvent e, Point p) {
		// Ignored while the main control reports selection mode; a press picks and a release runs
		// mouseReleased, other actions do nothing.
		if (MainApp.getInstance().getMainControl().getSsMainControl()
				.canSelection())
			return;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pick(p);
			break;
		case MotionEvent.ACTION_UP:
			mouseReleased(p);
			break;
		default:
			break;
		}
	}

	public void reSetOldWH() {
		oldWidth = 0;
		oldHeight = 0;
	}

	/**
	 * 图表重新计算数据值并布局
	 */
	public void recalc() {
		// Decides whether series data must be reloaded and the elements laid out again. With
		// needLayout set, data is reloaded only if never loaded or a refresh was requested, and
		// layout always runs. Without it, layout runs only when a refresh was requested and
		// initAllSeriesValues reports a real change, so a refresh request with unchanged values
		// returns without layout. A chart with no series is left alone.
		int[] allSeriesIndexs = getSeriesArray();
		if (allSeriesIndexs != null && allSeriesIndexs.length > 0) {
			if (needLayout) {
				if (yValues == null || needRefreshData) {
					initAllSeriesValues(allSeriesIndexs, false);
				}
			} else {
				if (!needRefreshData
						|| !initAllSeriesValues(allSeriesIndexs, true)) {
					return;
				}
			}
			layoutElement();
		}
	}

	public void repaint() {
		// Posts an invalidate to the slide view for app type 2 and otherwise to the active sheet
		// view; this view is not invalidated itself.
		if (MainApp.getInstance().getAppType() == 2) {
			MainApp.getInstance().getPptSlideView().postInvalidate();
		} else {
			if (MainApp.getInstance().getActiveTable() != null) {
				SheetView view = MainApp.getInstance().getActiveTable();
				if (view != null) {
					view.postInvalidate();
				}
			}
		}
	}

	/**
	 * 复位交互区域
	 */
	public void resetValue() {
		// Each interactive renderer gets onScaleChanged(false), and isDrawEdit is cleared when at
		// least one exists; isFirst is always reset.
		if (chartArea != null) {
			for (ChartLabelRenderer chartDraw : chartArea.getChartDrawList()) {
				if (chartDraw != null && chartDraw.isInteractive()) {
					chartDraw.onScaleChanged(false);
					isDrawEdit = false;
				}
			}
		}
		isFirst = 0;
	}

	public void selectChart(float x, float y) {
		// Same hit test as pick, but routed through setSelectedItem so the FULL_VERSION rule and
		// the range refresh apply; dataIndex is left unchanged.
		Point p = new Point();
		p.setLocation(x, y);
		if (title != null
				&& ChartDataUtils.getChartObject(isheet, chartIndex,
						786432, 0) != null
				&& title.getTitleDrawingArea(true, true).contains(p)) {
			setSelectedItem(7);
		} else if (xTitle != null
				&& ChartDataUtils.getChartObject(isheet, chartIndex,
						786432, 1) != null
				&& xTitle.getTitleDrawingArea(
						false, true).contains(
						new Point(p.x - chartArea.getViewX(),
								p.y - chartArea.getViewY()))) {
			setSelectedItem(9);
		} else if (yTitle != null
				&& ChartDataUtils.getChartObject(isheet, chartIndex,
						786432, 2) != null
				&& yTitle.getTitleDrawingArea(
						false, true).contains(
						new Point(p.x - chartArea.getViewX(),
								p.y - chartArea.getViewY()))) {
			setSelectedItem(8);

		} else {
			setSelectedItem(0);
		}
	}

	public void setArc(com.android.java.awt.geom.Arc2D a) {

	}

	public void setBackGroundColor(int gcbaIndex, Color color) {

	}

	/**
	 * 按宽高缩放比例设置图表模型宽高
	 */
	public void setBounds(int x, int y, int w, int h) {
		// Only the model size is updated, with the same conversion as onSizeChanged; the view's
		// position and layout are not changed here.
		modelWidth = (int) (w / widthScale);
		modelHeight = (int) (h / heightScale);
	}

	public void setBounds(int x, int y, int width, int height, String arg) {

	}

	public void setChangePos(boolean b) {
		changePos = b;
	}

	public void setChangeStyleThumbnail(boolean b) {
		isChangeStyleThumbnail = b;
	}

	public void setChartBarStates() {

	}

	public void setChartDrag(boolean b) {
		isChartDrag = b;
	}

	public void setChartIndex(int iChartIndex) {
		this.chartIndex = iChartIndex;
	}

	@Override
	public void setChartIndex(DoorsSheet isheet, int chartIndex) {
		// Rebinds this view to another chart row; both text editors follow the new sheet and its
		// shared library, while cached series data is left as it was.
		this.isheet = isheet;
		this.chartIndex = chartIndex;
		if (textPane != null) {
			textPane.setCellObjectSheet(isheet);
			textPane.setShareLib(isheet.getParent().getSharedAttrLib());
		}
		if (textPane2 != null) {
			textPane2.setCellObjectSheet(isheet);
			textPane2.setShareLib(isheet.getParent().getSharedAttrLib());
		}
	}

	public void setChildChart(boolean b) {
		isChildChart = b;
	}

	public void setColorMode(int mode) {
		colorMode = mode;
	}

	public void setColorScheme(ColorScheme colorScheme) {
		this.colorScheme = colorScheme;
	}

	public void setContainer(EditHandler contain) {
		container = contain;
	}

	public void setConversion(boolean convt) {
		isConversion = convt;
	}

	public void setConversionOut(boolean b) {
		isConversionOut = b;
	}

	public void setDataIndex(int i) {
		dataIndex = i;
	}

	public void setDragPointNumber(int pn) {
		dragPoint = pn;
	}

	public void setDrawIndex(int i) {
		drawIndex = i;
	}

	public void setFirst(int i) {
		isFirst = i;
	}

	public void setFloatConversion(boolean isC) {
		isFloatConversion = isC;
	}

	public void setFontAttribute(TextAttribute2 attr) {
		// A null attribute is ignored; otherwise its id in the shared library is stored as the
		// chart text style at 196608/10 and a layout is requested, which the next paint takes up
		// through processLayoutFlag.
		if (attr == null) {
			return;
		}
		int iIndex = AttributeUtil.getAttrID(attr, isheet
				.getParent().getSharedAttrLib());
		ChartAttrUtil.setIntAttrSimple(
				isheet,
				chartIndex,
				196608,
				10,
				iIndex);
		ChartAttrUtil.setNeedsLayOut(isheet,
				chartIndex, true);
	}

	public void setFontIndex(String sName, float fontSize, boolean isAutoSize,
			int size, Color fontClr, int sts) {

	}

	public void setFormatBarStates() {

	}

	@Override
	public void setHeightScale(float o) {
		// Unlike setWidthScale this does not set needLayout.
		this.heightScale = o;
		if (shapeView != null) {
			shapeView.setHeightScale(o);
		}
	}

	public void setISheet(DoorsSheet iSheet) {
		// The main editor is rebound, while the trend-line editor is disposed and recreated on
		// demand by getTextObjectForTrend for the new sheet.
		isheet = iSheet;
		if (textPane != null) {
			textPane.setCellObjectSheet(iSheet);
			textPane.setShareLib(iSheet.getParent().getSharedAttrLib());
		}

		if (textPane2 != null) {
			textPane2.dispose();
			textPane2 = null;
		}
	}

	public void setInitHeight(int h) {
		// The value is stored in density-independent units, as getInitHeight expects.
		ChartAttrUtil.setOthersInt(isheet, chartIndex, 196608, 16198, h);
	}

	public void setInitWidth(int w) {
		// Stored in density-independent units, as getInitWidth expects.
		ChartAttrUtil.setOthersInt(isheet, chartIndex, 196608, 16197, w);
	}

	public void setIsDialogChart(boolean b) {
		isDialogChart = b;
	}

	@Override
	public void setIsLinkChart(boolean b) {
		isLinkChart = b;
	}

	public void setIsSheetChart(boolean isS) {
		isSheetChart = isS;
	}

	public void setModelHeight(int modelHeight) {
		this.modelHeight = modelHeight;
	}

	public void setModelWidth(int modelWidth) {
		this.modelWidth = modelWidth;
	}

	public void setMoveOrDrag(boolean b) {
		isDrag = b;
	}

	public void setMoveX(int x) {
		moveX = x;
	}

	public void setMoveY(int y) {
		moveY = y;
	}

	public void setNeedLayout(boolean needLayout) {
		this.needLayout = needLayout;
	}

	public void setNeedPaintChartHandler(boolean needPaintChartHandler) {
		this.needPaintChartHandler = needPaintChartHandler;
	}

	public void setNeedRefreshData(boolean needRefreshData) {
		this.needRefreshData = needRefreshData;
	}

	public void setNeedRefreshShape(boolean needRefreshShape) {
		this.needRefreshShape = needRefreshShape;
	}

	public void setObj(ShapeObject obj) {
		moveObj = obj;
	}

	public void setOldConverRect(Rectangle rect) {
		oldConverRect = rect;
	}

	@Override
	public void setPMediator(EditorController editor) {
		chartMediator.setEditor(editor);
	}

	public void setParentComponent(View component) {
		this.component = component;
	}

	public void setPieDataIndex(int i) {

	}

	public void setPieDragMin(boolean b) {
		isDragMin = b;
	}

	public void setPieTip(String tipString) {

	}

	public void setPieTipV(int v) {
		pieTipV = v;
	}

	public void setPringChart(boolean b) {
		isPrintChart = b;
	}

	public void setRecalc(boolean recalced) {

	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setSecondPie(boolean secondPie) {
		isSecondPie = secondPie;
	}

	@Override
	public void setSelectedItem(int iSelectItem) {
		setSelectedItem(iSelectItem, true);
	}

	public void setSelectedItem(int iSelectItem, boolean isChartSide) {
		// With FULL_VERSION 1 any non-negative request collapses to 0. Ranges are refreshed only
		// when 0 itself was requested, not when another item collapsed to 0, and a negative
		// request ends appChart's editing, so appChart must be set then.
		if (SystemConfig.FULL_VERSION == 1 && iSelectItem >= 0) {
			selectItem = 0;
		} else {
			selectItem = iSelectItem;
		}
		if (iSelectItem == 0) {
			SeriesRangeBuilder.refreshChartRanges(this);
		}

		if (iSelectItem < 0) {
			appChart.setEditing(false);
		}
	}

	public void setSmallArc(com.android.java.awt.geom.Arc2D smallArc) {
		this.smallArc = smallArc;
	}

	public void setState(int state) {

	}

	@Override
	public void setStates(boolean b) {

	}

	public void setTipInPointOrLine(boolean tinp) {

	}

	public void setTrans(boolean isT) {
		trans = isT;
	}

	public void setUndoManager(EUndoManager um) {
		chartUndoManager = um;
	}

	public void setUpDown(int upOrDown) {
		upDown = upOrDown;
	}

	public void setViewChart(VChart chart) {
		viewChart = chart;
	}

	@Override
	public void setWidthScale(float w) {
		// A change from the last width scale forces a layout on the next recalc; the shape view is
		// given the same scale.
		if (w != oldWidthScale) {
			needLayout = true;
		}
		widthScale = w;
		if (shapeView != null) {
			shapeView.setWidthScale(w);
		}
		oldWidthScale = w;
	}

	public void showAxis(int indexAxis, boolean show) {
		// Only axes 0 and 1 can be toggled; bit 4 + indexAxis of the -197 value is set or cleared
		// and a layout is requested, so showAxis(1, false) clears bit 5.
		if (indexAxis < 0 || indexAxis > 1) {
			return;
		}
		int lAttr = ChartAttrUtil.readIntAttrStoredFlag(isheet,
				chartIndex, 196608, -197);
		ChartAttrUtil.setIntAttrSimple(isheet, chartIndex,
				196608, -197, ChartAttrUtil.setBitFlag(
						lAttr, show, 4 + indexAxis));
		ChartAttrUtil.setNeedsLayOut(isheet, chartIndex, true);
	}

	@Override
	public void showChartAreaSource() {
		SeriesRangeBuilder.refreshChartRanges(this);
	}

	@Override
	public void stopEdit() {
		// Delegates to stopTitleEdit, which stops at most one of the main, X and Y titles.
		stopTitleEdit();
	}

	/**
	 * 停止编辑所有标题
	 */
	public void stopTitleEdit() {
		stopElementEdit();
	}

}
