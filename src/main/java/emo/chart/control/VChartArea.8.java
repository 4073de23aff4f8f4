package emo.chart.control;

import com.android.java.awt.DrawStroke;
import com.android.java.awt.DrawTarget;
import com.android.java.awt.GraphicsState;
import com.android.java.awt.RenderHints;
import com.android.java.awt.ViewPoint;
import com.android.java.awt.ViewRect;

import emo.commonkit.AttrIndexLookup;
import emo.commonkit.font.GraphicsContext;

import java.util.ArrayList;
import java.util.List;
import emo.chart.control.ChartFormatData;

import emo.chart.control.ChartDrawElement;
import emo.chart.control.ChartIndexUtil;
import emo.wp.model.ContentModel;
import emo.chart.control.Painter;

public class VChartArea extends ChartInteriorRegion implements Runnable {

    private ArrayList<ChartDrawElement> chartDrawList;
    private int deltaX;
    private int deltaY;
    // 标志当前图表是否为3D图表，此标志为真时不绘制任何坐标网格。
    private boolean draw3D;
    /**
     * 画需要平移的点的位置的手柄。
     */
    private ViewPoint[] handPoint;
    private int oldAreaX;
    private int oldAreaY;
    // 这个矩形用来记录绘制在视图中的图形区上次绘制时的范围。
    private ViewRect oldPlotRect;
    private boolean pieFirst;
    private ArrayList<VTrendLine> trendLineList;
    private VAxis xaxis;
    protected VAxis yaxis;
    private ViewRect plotRect = new ViewRect();
    // 绘制上所需要的图表区的矩形框
    private ViewRect chartAreaRect = new ViewRect();
    private ViewRect tableArea_rect = new ViewRect();
    private ArrayList<VAxis> xaxes = new ArrayList<>();
    private ArrayList<VAxis> yaxes = new ArrayList<>();
    private ArrayList<VAxis> zaxes = new ArrayList<>();

    @Override
    public void draw(DrawTarget target, boolean sheetBounds, int baseScale, float zoom, float z) {
        // 渲染绘制图表的绘制元素
        if ((chart == null)
                || AttrIndexLookup.getIntAttr(chart.isheet, chart.chartIndex, 262144, -193) == 0
                || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // The target must be a CanvasGraphicsFactory, or the cast throws.
        GraphicsContext graphics = (GraphicsContext) target;
        // X is scaled by zoom and Y by z. For example, getX() 100 at zoom 1.5 gives 150.
        int x = (int)(getX() * zoom);
        int y = (int)(getY() * z);
        // The 3D path fills before translating and draws no grids or axes here. Elements and
        // overlays are drawn in two passes.
        if (draw3D) {
            // This save is matched by the canvas restore at the end of draw() in both branches.
            graphics.getCanvas().save();
            fillArea(graphics, sheetBounds, baseScale, zoom, z);
            DrawStroke stroke = graphics.getStroke();
            graphics.translate(x, y);
            drawArea(graphics, sheetBounds, baseScale, zoom, z);
            for (ChartDrawElement element : chartDrawList) {
                element.draw(graphics, sheetBounds, baseScale, zoom, z);
            }
            // The stroke is reset after each pass so one element's stroke does not leak into the
            // next pass.
            graphics.setStroke(stroke);
            for (ChartDrawElement element : chartDrawList) {
                element.drawOverlay(graphics, sheetBounds, baseScale, zoom, z);
            }
            graphics.setStroke(stroke);
            drawTableArea(graphics, sheetBounds, baseScale, zoom, z);
            graphics.translate(-x, -y);
        } else {
        	graphics.getCanvas().save();
        	// When pieFirst is set, the area fill is not drawn in the 2D path.
        	if (!pieFirst) {
        		fillArea(graphics, sheetBounds, baseScale, zoom, z); 
        	}
        	graphics.translate(x, y);
        	// The state is captured after the translate. The value returned by the later re-saves
        	// is never kept, so every restore in this branch goes back to this same state.
        	Object state = GraphicsState.save(graphics);
            DrawStroke stroke = graphics.getStroke();
            int fx = (int)(plotRect.x * zoom);
            int fy = (int)(plotRect.y * z);
            int pw = (int)(plotRect.width * zoom);
            int ph = (int)(plotRect.height * z);
            preDrawGrids(graphics, xaxes, sheetBounds, baseScale, zoom, z);
            preDrawGrids(graphics, yaxes, sheetBounds, baseScale, zoom, z);
            
            int areaStyle = getShareLineStyleIndex();
            int areaColor = AttrIndexLookup.getStyleAttr(chart.isheet, 268435487, areaStyle, -155);
            // The share line counts as modified only when the style index is 0 or more and its
            // colour value is above 1.
            boolean hasModifyShareLine = areaStyle >= 0 && areaColor > 1;
            // The border is skipped only when the share line is unmodified and the plot has a line
            // or fill index of 0 or more. In both other cases the same border is drawn.
            if (!hasModifyShareLine && AttrIndexLookup.getPlotLineIndex(chart.isheet, chart.chartIndex) < 0
                    && AttrIndexLookup.getPlotFillIndex(chart.isheet, chart.chartIndex) < 0) {
            	ChartIndexUtil.drawBorder(chart.isheet, -4, getShareLineStyleIndex(), graphics, fx, fy, pw, ph, -1, sheetBounds, baseScale, zoom);
            } else if (hasModifyShareLine) {
            	ChartIndexUtil.drawBorder(chart.isheet, -4, getShareLineStyleIndex(), graphics, fx, fy, pw, ph, -1, sheetBounds, baseScale, zoom);
            }
            if (chartDrawList != null) {
            	// For large data the rendering hint is left alone. It is set, and later put back,
            	// only when this code changed it.
            	boolean largeData = this.isLargeData();
            	RenderHints.RenderingHint hint = RenderHints.RENDER_KEY;
            	Object key = graphics.getRenderingHint(hint);
            	if (!largeData) {
            		graphics.setRenderingHint(hint, RenderHints.RENDER_ON);
            	}
            	int len = chartDrawList == null ? 0 : chartDrawList.size();
            	// The overlap path applies only with exactly two elements that are both Painter or
            	// both ContentModel. The first of the pair is drawn through its overlap call with
            	// false instead of draw().
            	boolean isOverlap = len == 2;
            	 if (isOverlap) {
            	    	ChartDrawElement element1 = this.chartDrawList.get(0);
            	    	ChartDrawElement element2 = this.chartDrawList.get(1);
            	    	isOverlap = ((element1 instanceof Painter) && (element2 instanceof Painter))
            	    			|| ((element1 instanceof ContentModel) && (element2 instanceof ContentModel));
            	    }
            	// 重绘坐标轴
            	boolean bf3 = true;
            	boolean br3 = true;
                for (int i = 0; i < len; i++) {
                	ChartDrawElement element = chartDrawList.get(i);
                	// Chart types 3, 6, 2 and 4, and type 7 with subtype 0 or 1, fall through so
                	// their axes are drawn before them. Every other type is drawn clipped to the
                	// plot rectangle, the graphics state is restored, and it skips the axis and
                	// overlap steps below.
                	if (element.getChartType() == 3 || element.getChartType() == 6
                			|| element.getChartType() == 2 || element.getChartType() == 4) {
                		// 先画坐标轴，再画元素
                	} else if (element.getChartType() == 7 && (element.getSubType() == 0 || element.getSubType() == 1)) {
                		// 先画坐标轴，再画元素
                	} else {
                		if (sheetBounds) {
                    		// The clip is 2 wider than the plot, and also 1 taller when
                    		// sheetBounds is false. For example, plot width 200 at zoom 1.5 gives
                    		// pw 300 and a clip width of 302.
                    		graphics.clipRect(fx, fy, pw + 2, ph);
                    	} else {
                    		graphics.clipRect(fx, fy, pw + 2, ph + 1);
                    	}
                		element.draw(graphics, sheetBounds, baseScale, zoom, z);
                		 // RestoreGraphics
                    	GraphicsState.restore(graphics, state);
                    	GraphicsState.save(graphics);
                		continue;
                	}
                	// Primary-group elements draw axes 1 then 0, and the others draw 3 then 2. The
                	// flags make each pair draw at most once, before the first element of that
                	// group.
                	if (element.isPrimaryAxisGroup()) {
                		if (bf3) {
                			 drawAxis(graphics, 1, sheetBounds, baseScale, zoom, z);
                			 drawAxis(graphics, 0, sheetBounds, baseScale, zoom, z);
                			 graphics.setStroke(stroke);
                			 bf3 = false;
                		}
                	} else {
                		if (br3) {
                			 drawAxis(graphics, 3, sheetBounds, baseScale, zoom, z);
                			 drawAxis(graphics, 2, sheetBounds, baseScale, zoom, z);
                			 graphics.setStroke(stroke);
                			 br3 = false;
                		}
                	}
                	if (isOverlap && (i == 0)) {
                		if (element instanceof Painter) {
                			 ((Painter)element).paintOverlap(graphics, sheetBounds, baseScale, zoom, z, false);
                		} else if (element instanceof ContentModel) {
                			((ContentModel)element).drawOverlap(graphics, sheetBounds, baseScale, zoom, z, false);
                		}
                		
                	} else {
                		element.draw(graphics, sheetBounds, baseScale, zoom, z);
                	}
                }
                if (!largeData) {
                	graphics.setRenderingHint(hint, key);
                }
            	// Any axis pair not drawn in the loop is drawn here. When the draw list exists,
            	// both pairs are therefore always drawn once. This happens after the rendering
            	// hint has been put back.
            	if (bf3) {
           			 drawAxis(graphics, 1, sheetBounds, baseScale, zoom, z);
           			 drawAxis(graphics, 0, sheetBounds, baseScale, zoom, z);
           			 graphics.setStroke(stroke);
           		}
           		if (br3) {
           			 drawAxis(graphics, 3, sheetBounds, baseScale, zoom, z);
           			 drawAxis(graphics, 2, sheetBounds, baseScale, zoom, z);
           			 graphics.setStroke(stroke);
           		}
                graphics.setStroke(stroke);
                for (ChartDrawElement element : chartDrawList) {
                	element.drawOverlay(graphics, sheetBounds, baseScale, zoom, z);
                }
            }
            drawAxisAnnotationsAndTitle(graphics, yaxes, sheetBounds, baseScale, zoom, z);
            drawAxisAnnotationsAndTitle(graphics, xaxes, sheetBounds, baseScale, zoom, z);
            if (trendLineList != null) {
            	// Trend lines are clipped to the exact plot rectangle, with no extra pixel, and
            	// always use RENDER_ON.
            	graphics.clipRect(fx, fy, pw, ph);
            	RenderHints.RenderingHint hint = RenderHints.RENDER_KEY;
            	Object key = graphics.getRenderingHint(hint);
            	graphics.setRenderingHint(hint, RenderHints.RENDER_ON);
            	 int size = trendLineList.size();
            	 for (int i = 0; i < size; i++) {
            		 VTrendLine trend = trendLineList.get(i);
            		 // The series index is the upper 16 bits of the trend line index; for example
            		 // 196610 >> 16 = 3. Trend lines of hidden series are skipped here and in the
            		 // equation pass.
            		 if (!ChartFormatData.isSeriesHidden(chart.isheet, chart.chartIndex, trend.getTrendLineIndex() >> 16)) {
            			 trend.draw(graphics, sheetBounds, baseScale, zoom, z);
            		 }
            		
            	 }
            	 graphics.setRenderingHint(hint, key);
                // RestoreGraphics
            	 GraphicsState.restore(graphics, state);
                 GraphicsState.save(graphics);
                 graphics.setStroke(stroke);
                 for (int i = 0; i < size; i++) {
               	 VTrendLine trend = trendLineList.get(i);
               	 if (!ChartFormatData.isSeriesHidden(chart.isheet, chart.chartIndex, trend.getTrendLineIndex() >> 16)) {
               		trend.drawEquation(graphics, sheetBounds, baseScale, zoom, z);
               	 }
            	 }
            	 
            }
            graphics.setStroke(stroke);
            drawTableArea(graphics, sheetBounds, baseScale, zoom, z);
         // RestoreGraphics
            GraphicsState.restore(graphics, state);
            graphics.translate(-x, -y);
       }
        // This pairs with the canvas save made at the start of either branch.
        graphics.getCanvas().restore();
    }
    //画辅助手柄
    public void drawTableHandler(DrawTarget g) {
    	if (g == null || handPoint == null) {
    		return;
    	}
    	int size = handPoint.length;
    	float width = (float)chart.getWidthScale();
    	float height = (float)chart.getHeightScale();
    	for (int i = 0; i < size; i++) {
    		if (handPoint[i] == null) {
    			continue;
    		}
    		// Each handle is a 6x6 box centred on its scaled point. For example, x 50 with width
    		// scale 2 gives 100 - 3 + view X. Null points are skipped.
    		ChartCommage.drawHandler2(g, (int)(handPoint[i].x * width) - 3 + getViewX(),
    				(int)(handPoint[i].y * height) - 3 + getViewY(), 6, 6);
    	}
    }
    public ViewRect get3DViewPlotRect() {
    	float width = (float)chart.getWidthScale();
    	float height = (float)chart.getHeightScale();
    	ViewRect rect3d = getModelDrawingArea();
    	// The result is placed at the origin and scaled by the chart's width and height scales.
    	ViewRect viewRect = new ViewRect(0, 0, (int)(rect3d.width * width), (int)(rect3d.height * height));
    	return viewRect;
    }
    public ViewRect get3DPlotRect() {
    	ViewRect rect3d = getModelDrawingArea(); // 3D Models position
    	rect3d = new ViewRect(0, 0, rect3d.width, rect3d.height);
    	return rect3d;
    }
    public String[] getCategoryLabel() {
    	 int type = chart.getChartType();
    	 // The flag passed is true only for chart type 3. Only the first row of labels is
    	 // returned, or null when there are none.
    	 type = ChartFormatData.getCategorySeriesIndex(chart.isheet, chart.chartIndex, type == 3);
    	 String[][] category = ChartFormatData.getCategoryLabels(chart.isheet, chart.chartIndex, type);
    	 if (category != null && category.length > 0) {
             return category[0];
         } 
         return null;
    }
    public ViewRect getChartAreaRect() {
        return chartAreaRect;
    }
    public ArrayList<ChartDrawElement> getChartDrawList() {
    	// The list is created on first request, so this getter never returns null.
    	if (chartDrawList == null) {
    		chartDrawList = new ArrayList<ChartDrawElement>();
    	}
        return chartDrawList;
    }
    public int getDataTableOption() {
    	if (chart.isTableAreaVisible()) {
    		int visibleFlag = AttrIndexLookup.getIntAttr(chart.isheet, chart.chartIndex, 393216, -192);
    		 // Returns 2 when bit 0 of the flag is set, 1 when it is clear, and 0 when the table
    		 // area is not visible.
    		 if ((int)((AttrIndexLookup.isBitSet(visibleFlag, 0)) ? 1 : 0) == 1) {
                return 2;
            }
             return 1;
    	 }
    	 return 0;
    }
    public int getDeltaX() {
        return deltaX;
    }
    public int getDeltaY() {
        return deltaY;
    }
    @Override
    public float getHeightScale() {
        double scale = AttrIndexLookup.getFloatAttr(chart.isheet, chart.chartIndex, 262144, 16214);
        return (float) scale;
    }
    public int getOldAreaX() {
        return oldAreaX;
    }
    public int getOldAreaY() {
        return oldAreaY;
    }
    public ViewRect getOldPlotRect() {
        return oldPlotRect;
    }
    protected double getOtherValues(int groupType) {
    	double otherValue = 0.0;
    	// Only the first element belonging to the group supplies the value. The result is 0.0 when
    	// none belongs.
    	for (ChartDrawElement m : chartDrawList) {
    		if (m.belongsToGroup(groupType)) {
    			otherValue = m.getOtherValue();
    			break;
    		}
    	}
    	return otherValue;
    }
    protected double getPercentage(int groupType, int index) {
    	double total = 0.0;
    	// Only the first element in the group answers. The result is 0.0 when none belongs.
    	for (ChartDrawElement m : chartDrawList) {
    		if (m.belongsToGroup(groupType)) {
    			total = m.getPercentage(groupType, index);
    			break;
    		}
    	}
    	return total;
    }
    public ViewRect getPlotRect() {
        return plotRect;
    }
    public int getSeriesNum() {
        int seriesNum = AttrIndexLookup.getSeriesCount(chart.isheet, chart.chartIndex);
        // A negative count is reported as 0.
        return (seriesNum < 0) ? 0 : seriesNum;
    }
    @Override
    public int getShareFillStyleIndex() {
    	// 3D charts read their fill style from a different attribute id.
    	if (draw3D) {
    		return (int)(AttrIndexLookup.getIntAttr(chart.isheet, chart.chartIndex, 262144, 66));
    	}
        return (int)(AttrIndexLookup.getIntAttr(chart.isheet, chart.chartIndex, 262144, 19));
    }
    @Override
    public int getShareLineStyleIndex() {
    	// 3D charts read their line style from a different attribute id.
    	if (draw3D) {
    		return (int)(AttrIndexLookup.getIntAttr(chart.isheet, chart.chartIndex, 262144, 72));
    	}
        return (int)(AttrIndexLookup.getIntAttr(chart.isheet, chart.chartIndex, 262144, 27));
    }
    public ViewRect getTableAreaRectangle() {
        return tableArea_rect;
    }
    public int getTableLineFlag() {
       return AttrIndexLookup.getIntAttr(chart.isheet, chart.chartIndex, 393216, -192);
    }
    /**
     * get the trend line list
     * @return the trend line list
     */
    public ArrayList<VTrendLine> getTrendList() {
    	if (trendLineList == null) {
    		trendLineList = new ArrayList<VTrendLine>();
    	}
    	
        return trendLineList;
    }
    /**
     * 取数据表区域在视图中的ViewRect
     * @return 按图表缩放比例换算后的数据表区域
     */
    public ViewRect getViewTableAreaRectangle() {
    	float width = (float)chart.getWidthScale();
    	float height = (float)chart.getHeightScale();
    	ViewRect viewRect = new ViewRect((int)(tableArea_rect.x * width),	(int)(tableArea_rect.y * height), (int)(tableArea_rect.width * width), (int)(tableArea_rect.height * height));
    	return viewRect;
    }
    @Override
    public float getWidthScale() {
        double scale = AttrIndexLookup.getFloatAttr(chart.isheet, chart.chartIndex, 262144, 16213);
        return (float) scale;
    }
    public VAxis getXAxis() {
        return xaxis;
    }
    public int getXAxisCount() {
        return (xaxes == null) ? 0 : xaxes.size();
    }
    @Override
    public float getXScale() {
        float scale = (float) AttrIndexLookup.getFloatAttr(chart.isheet, chart.chartIndex, 262144, 16211);
        // -1 is passed through unchanged and any other negative becomes 0. For example, -0.5 gives
        // 0.
        if (scale != -1 && scale < 0) scale = 0;
        return scale;
    }
    public VAxis getYAxis() {
        return yaxis;
    }
    public int getYAxisCount() {
        return (yaxes == null) ? 0 : yaxes.size();
    }
    @Override
    public float getYScale() {
        float scale = (float)AttrIndexLookup.getFloatAttr(chart.isheet, chart.chartIndex, 262144, 16212);
        // -1 is passed through unchanged and any other negative becomes 0.
        if (scale != -1 && scale < 0) scale = 0;
        return scale;
    }
    public VAxis getZAxes(int ax_gid) {
        // An out-of-range group id gives null instead of throwing.
        return ((zaxes != null) && (ax_gid >= 0) && (ax_gid < zaxes.size())) ? zaxes.get(ax_gid) : null;
    }
    public boolean isDraw3D() {
        return draw3D;
    }
    /**
     *  bSelected return if the chart area selected or not
     */
    public boolean isSelected() {
        return chart.getSelectItem() == 1;
    }
    protected boolean isTableEnable() {
        return ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex);
    }
    /**
     *  return if the data table selected or not
     */
    public boolean isTableSelected() {
        return chart.getSelectItem() == 12;
    }
    /**
     * DataTable is visible or not
     * @return the data table is visible
     */
    public boolean isTableVisible() {
    	int visibleFlag = AttrIndexLookup.getIntAttr(chart.isheet, chart.chartIndex, 196608, -197);
    	// Tests bit 2 only. For example, flag 4 gives true and flag 3 gives false.
    	return (((visibleFlag >> 2) & 1) == 1);
    }
    protected boolean isValidCurrentTrend(int trendGroupId) {
    	// Requires trendLineList to be non-null; getTrendList creates it.
    	for (VTrendLine trend : trendLineList) {
    		 if (trend.isValid(trendGroupId)) {
    			 return true;
    		 }
    	}
    	return false;
    }
    public boolean isXAxis(VAxis axis) {
    	return xaxes.contains(axis);
    }
    void layoutAnnotations(List axes) {
        // A null list is ignored. Every entry must be a VAxis, or the cast throws.
        if (axes == null) {
            return;
        }
        int len = axes.size();
        for (int i = 0; i < len; i++) {
        	VAxis axis = (VAxis) axes.get(i);
            axis.layoutAnnotations();
        }
    }
}
