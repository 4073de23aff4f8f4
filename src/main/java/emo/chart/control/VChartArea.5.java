package emo.chart.control;

import com.android.java.awt.FillPaint;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.ViewRect;
import emo.commonkit.AttrIndexLookup;
import emo.commonkit.ColorUtil;

import java.util.ArrayList;
import java.util.List;

import emo.chart.control.ChartRangeOps;

import emo.chart.control.ActionFlagNames;
import emo.chart.control.AxisPoint;
import emo.chart.control.Chart3DDraw;
import emo.chart.control.ChartAttributes;
import emo.chart.control.View3DModel;
import emo.chart.control.ActionManager;
import emo.chart.control.ChartDrawElement;
import emo.chart.control.ChartResourceUtil;
import emo.frame.shape.ShapeBounds;

/**
 * 图表区域.
 */
public class VChartArea extends ChartInteriorRegion implements Runnable {
    /** 绘图区域.*/
    private ViewRect plotRect = new ViewRect();
    /** 图表区域矩形.*/
    private ViewRect chartAreaRect = new ViewRect();
    /** 表格区域矩形.*/
    private ViewRect tableArea_rect = new ViewRect();
    
    /** X轴.*/
    private ArrayList<VAxis> xaxes = new ArrayList<VAxis>();
    /** Y轴.*/
    private ArrayList<VAxis> yaxes = new ArrayList<VAxis>();
    /** Z轴.*/
    private ArrayList<VAxis> zaxes = new ArrayList<VAxis>();
    
    /** X轴.*/
    private VAxis xaxis;
    /** Y轴.*/
    protected VAxis yaxis;
    
    /** 图形属性用来控制图形不同的图形类型.*/
    ChartAttributes attr;
    
    /** 3D图形模型.*/
    View3DModel view3dModel;
    /** 图形绘制.*/
    private ArrayList<ChartDrawElement> chartDrawList;

    /** 饼图绘制标示.*/
    private boolean pieFirst;

    /**
     * 封装ChartDraw.
     *
     * @param type int
     * @param subType int
     * @param index int
     */
    private void encapsulationChartDraw(int type, int subType, int index) {
        if (chartDrawList == null) {
            chartDrawList = new ArrayList<ChartDrawElement>();
        }
        int size = chartDrawList.size();
        // An index at or past the end appends the new element at the current end, not at the index
        // itself. A null result leaves the list unchanged.
        if (size == 0 || index >= size) {
            ChartDrawElement cde = creatChartDraw(type, subType, index);
            if (cde != null) {
                chartDrawList.add(cde);
            }
            return;
        }
        
        ChartDrawElement lv = chartDrawList.get(index);
        int k = lv.getChartType();
        int j = lv.getChartSubType();
        // The existing element is reused untouched when type and subtype both match, and replaced
        // otherwise.
        if (type != k || subType != j) {
            ChartDrawElement cde = creatChartDraw(type, subType, index);
            if (cde != null) {
                chartDrawList.set(index, cde);
            }
        }
    }

    /*
     * 画绘图填充
     */
    private void fillArea(Graphics g, boolean ie, int index, float lx, float ly) {
        int type = AttrIndexLookup.getPlotFillType(chart.isheet, chart.chartIndex);
        int shareFillIndex = AttrIndexLookup.getPlotFillIndex(chart.isheet, chart.chartIndex);
        int node = AttrIndexLookup.getShareAttr(chart.isheet, 268435479, getShareFillStyleIndex(), -210);
        // The fill runs only when the plot fill type is negative or node is at least 1.
        if(type < 0 || node >= 1){
            Graphics2D gd = (Graphics2D) g;
            // The graphics origin is moved to the scaled region position, and every exit path
            // below moves it back.
            int x = (int) (getX() * lx), y = (int) (getY() * ly);
            int x1 = plotRect.x;
            int y1 = plotRect.y;
            int width = plotRect.width;
            int height = plotRect.height;
            
            // In 3D the fill covers the whole model drawing area, starting at 0,0.
            if (isDraw3D()) {
                ViewRect vr = getModelDrawingArea();
                x1 = 0;
                y1 = 0;
                width = vr.width;
                height = vr.height;
            }
            
            gd.translate(x, y);
            ShapeBounds shape = ActionManager.tempShape;
            shape.setRect(x1 * lx, y1 * ly, width * lx, height * ly);
            if(node != 1){
                FillPaint paint = null;
                if (shareFillIndex > 0 && node < 1) {
                    paint = ChartResourceUtil.getFillPaint(shareFillIndex, this.chart.is3DChartType() ? -1 : 1, shape.getBounds());
                    if (paint == null) {
                        // The translation is undone before the early return so the caller's
                        // graphics is not left shifted.
                        gd.translate(-x, -y);
                        return;
                    }
                }
                // Types 32 to 39 select rows 0 to 7 of presetColors (type 35 gives row 3). This
                // replaces any shared fill paint, except for chart type 3.
                if(chart.getChartType() != 3 && node <= 0 && type > 31 && type < 40){
                    int[] color = ActionManager.presetColors[type-32];
                    paint = emo.commonkit.ColorUtil.getColor(color[0], color[1], color[2]);
                }
                ActionManager.fillShape(chart.isheet, isDraw3D()?-12:-4, getShareFillStyleIndex(), gd, shape, 0, -1, -1, -1, paint, null,ie, index, false, -1, -1,-1,-1);
                
                gd.translate(-x, -y);
            }else {
                gd.translate(-x, -y);
            }
            
        }
    }

    /**
     * X axes are visited before Y axes. The lists are appended to, not cleared.
     */
    private void getHorizVertAxes(List<VAxis> horiz, List<VAxis> vert){
    	int len = xaxes.size();
    	for (int i = 0; i < len; i++) {
    		VAxis va = xaxes.get(i);
    		if(va.isVertical()){
    			vert.add(va);
    		} else {
    			horiz.add(va);
    		}
    	}

    	len = yaxes.size();
    	for (int i = 0; i < len; i++) {
    		VAxis ya = yaxes.get(i);
    		if(ya.isVertical()){
    			vert.add(ya);
    		} else {
    			horiz.add(ya);
    		}
    	}
    }
    
    /**
     * 得到X轴标题最大宽度.
     *
     * @return int.
     */
    private int getMaxXtitleWidth() {
        // For example, a model width of 500 with spaces 10 gives 480. A Y title replaces this with
        // 500*0.8-10 = 390.
        int maxXtitleWidth = chart.getModelWidth() - spaces * 2;
        
        if (chart.getYTitle() != null) {
            maxXtitleWidth = (int)(chart.getModelWidth() * 0.8 - spaces);
        }
        if (chart.getLegend() != null) {
            int anchor = chart.getLegend().getAnchor();
            if(!chart.getLegend().isDefined()) {
	            // The legend width is taken off only for an undefined legend at anchor 2, 4 or 5.
	            if(anchor == 4 || anchor == 5 || anchor == 2) {
	            	maxXtitleWidth = maxXtitleWidth - chart.getLegend().getWidth();
	            }
            }
        }
        
        return maxXtitleWidth;
    }
    
    /**
    * 得到Z轴标题最大宽度.
    *
    * @return int.
    */
   private int getMaxZTitleWidth() {
       int maxZtitleWidth = chart.getModelHeight() - spaces * 2;
       if (chart.getLegend() != null) {
           int anchor = chart.getLegend().getAnchor();
           if(!chart.getLegend().isDefined()) {
	           // The legend height is taken off only for an undefined legend at anchor 1 or 3.
	           if(anchor == 1 || anchor == 3) {
	               maxZtitleWidth = maxZtitleWidth - chart.getLegend().getHeight();
	           }
           }
       }
       if (chart.getXTitle() != null) {
           maxZtitleWidth = maxZtitleWidth - chart.getZTitle().getHeight();
       }
       if (chart.getTitle() != null) {
           maxZtitleWidth = maxZtitleWidth - chart.getTitle().getHeight();
       }
       
       return maxZtitleWidth;
   }

    /**
     * 初始化3D图形.
     * @param type：系列类型。
     * @param subType 系列子类型。
     * @param seriesCount：系列数目。
     */
    private void init3dChart(int type, int subType, int seriesCount) {
        
        VAxis xaxis = getXAxes(1);
        VAxis yaxis = getYAxes(1);
        // With a single series group the secondary axes at index 1 are dropped. This happens
        // before index 0 is touched, so removals do not shift it.
        if (seriesCount == 1) {
            if (xaxis != null) {
                xaxis.dispose();
                xaxes.remove(1);
            }
            
            if (yaxis != null) {
                yaxis.dispose();
                yaxes.remove(1);
            }
        }
        
        this.yaxis = getYAxes(0);
        this.xaxis = getXAxes(0);
        // Primary axes that are not ActionFlagNames are disposed so the 3D path does not keep
        // them.
        if (this.yaxis != null && !(this.yaxis instanceof ActionFlagNames)) {
            this.yaxis.dispose();
            yaxes.remove(0);
        }
        if (this.xaxis != null && !(this.xaxis instanceof ActionFlagNames)) {
            this.xaxis.dispose();
            xaxes.remove(0);
        }
        VAxis zAxis = getZAxes(0);
        if (zAxis != null && !(zAxis instanceof ActionFlagNames)) {
            zAxis.dispose();
            zaxes.remove(0);
        } 
        
        if (attr == null) {
            attr = new ChartAttributes(chart);
        }
        // View3d
        if (view3dModel == null) {
            view3dModel = new View3DModel(attr);
        } else {
            view3dModel.setAttributes(attr);
        }
        
        int size = 0;
        if (chartDrawList != null) {
            size = chartDrawList.size();
            // A lone non-3D draw element is disposed and the list rebuilt below.
            if(size ==1 && !(chartDrawList.get(0) instanceof Chart3DDraw)){
                int s = chartDrawList.size();
                for (int i = 0; i < s; i++) {
                    chartDrawList.get(i).dispose();
                }
                chartDrawList.clear();
                chartDrawList = null;
            }
        }
        if (chartDrawList == null) {
            chartDrawList = new ArrayList<ChartDrawElement>();
        }
        
        if (chartDrawList.size() == 0) {
            ChartDrawElement cde = new Chart3DDraw(view3dModel);
            cde.setup(chart, type, subType);
            cde.setIndex(0);
            chartDrawList.add(cde);
        } else {
            ChartDrawElement cde = chartDrawList.get(0);
            int k = cde.getChartType();
            int j = cde.getChartSubType();
            // The first element is rebuilt when its type or subtype changed or it is not a
            // Chart3DDraw. Otherwise it is set up again in place.
            if (type != k || subType != j || !(cde instanceof Chart3DDraw)) {
                ChartDrawElement cde1 = new Chart3DDraw(view3dModel);
                cde1.setup(chart, type, subType);
                cde1.setIndex(0);
                chartDrawList.set(0, cde1);
            } else {
                cde.setup(chart, type, subType);
                cde.setIndex(0);
            }
        }
        
        // Extra draw elements past seriesCount are disposed. The index stays put because remove
        // shifts the list.
        if (chartDrawList.size() > seriesCount) {
            for (int i = seriesCount; i < chartDrawList.size();) {
                chartDrawList.get(i).dispose();
                chartDrawList.remove(i);
            }
        }
        
        this.yaxis = getYAxes(0);
        this.xaxis = getXAxes(0);
        VAxis zAxes = getZAxes(0);
        // These calls have no null check, so each axis list must hold an entry at index 0 by this
        // point.
        this.yaxis.init();
        this.xaxis.init();
        zAxes.init();
        
        int visible_ability = AttrIndexLookup.getChartAttr(chart.isheet, chart.chartIndex, 196608, -197);
        
        this.xaxis.setVisible(AttrIndexLookup.isBitSet(visible_ability, 4));
        this.yaxis.setVisible(AttrIndexLookup.isBitSet(visible_ability, 5));
        // The Z axis is shown only when bit 9 is set and the chart is type 13, subtype 6, or type
        // 5 with subtype 3.
        zAxes.setVisible(AttrIndexLookup.isBitSet(visible_ability, 9)&&
        		(type == 13||subType == 6||(type == 5 && subType == 3))?true:false);
    }
    
    /**
     * 初始xyzAxis图形的坐标轴类型.
     */
    private void initAxesByType() {
        int seriesCount = AttrIndexLookup.getSeriesGroupCount(chart.isheet, chart.chartIndex);
        int visible_ability = AttrIndexLookup.getChartAttr(chart.isheet, chart.chartIndex, 196608, -197);
        
        VAxis xaxis = getXAxes(1);
        VAxis yaxis = getYAxes(1);
        if (seriesCount == 1) {
            if (xaxis != null) {
                xaxis.dispose();
                xaxes.remove(1);
            }
            if (yaxis != null) {
                yaxis.dispose();
                yaxes.remove(1);
            }
        }
        
        this.yaxis = getYAxes(0);
        this.xaxis = getXAxes(0);
        
        // A missing primary axis is created, and an ActionFlagNames axis left from the 3D path is
        // swapped for a plain VAxis.
        if (this.yaxis == null) {
            yaxes.add(new VAxis(chart, 1));
            this.yaxis = getYAxes(0);
        } else if (this.yaxis != null && (this.yaxis instanceof ActionFlagNames)) {
            this.yaxis.dispose();
            this.yaxis = null;
            yaxes.remove(0);
            yaxes.add(new VAxis(chart, 1));
            this.yaxis = getYAxes(0);
        }
        
        if (this.xaxis == null) {
            xaxes.add(new VAxis(chart, 0));
            this.xaxis = getXAxes(0);
        } else if (this.xaxis != null && (this.xaxis instanceof ActionFlagNames)) {
            this.xaxis.dispose();
            this.xaxis = null;
            xaxes.remove(0);
            xaxes.add(new VAxis(chart, 0));
            this.xaxis = getXAxes(0);
        }
        
        this.yaxis.init();
        this.xaxis.init();
        this.xaxis.setVisible(AttrIndexLookup.isBitSet(visible_ability, 4));
        this.yaxis.setVisible(AttrIndexLookup.isBitSet(visible_ability, 5));
        
        // The secondary axes are fetched again because they may have been removed above.
        xaxis = getXAxes(1);
        yaxis = getYAxes(1);
        if (xaxis != null) {
            xaxis.init();
        }
        if (yaxis != null) {
            yaxis.init();
        }
        
        pieFirst = false;
        int type = chart.getChartType();
        int subType = chart.getChartSubType();
        
        for (int i = 0; i < seriesCount; i++) {
            int[] seriesIndexs = ChartRangeOps.getGroupSeries(chart.isheet, chart.chartIndex, i);
            if (seriesIndexs == null || seriesIndexs.length == 0) {
                continue;
            }

            int chartAttr = AttrIndexLookup.getSeriesAttr(chart.isheet, chart.chartIndex, 655360, seriesIndexs[0], 16243);
            int cType = type;
            int cSubType = subType;
            if (chartAttr != -1) {
                // The series attribute packs the type in the upper 16 bits and the subtype in the
                // lower 16. For example, 0x00050003 gives type 5, subtype 3, and -1 means the
                // chart-wide type is kept.
                cType = chartAttr >> 16;
                cSubType = chartAttr & 0xffff;
            }
            encapsulationChartDraw(cType, cSubType, i);
            // Only group 0 can set pieFirst, and only when its type is 3.
            if (i == 0 && cType == 3) {
                pieFirst = true;
            }
        }
        
        // Draw elements beyond the group count are disposed. The index is not advanced because
        // remove shifts the next element into slot i.
        if (chartDrawList.size() > seriesCount) {
            for (int i = seriesCount; i < chartDrawList.size();) {
                chartDrawList.get(i).dispose();
                chartDrawList.remove(i);
            }
        }
    }
    
    /**
     * 是否是3D图形.
     * @return 返回true，为3D图形，否则不是3D图形。
     */
    private boolean is3dChart() {
        int seriesCount = AttrIndexLookup.getSeriesGroupCount(chart.isheet, chart.chartIndex);
        boolean is3D = false;
    
        int type = chart.getChartType();
        int subType = chart.getChartSubType();
        
        // A per-series type override is applied only when there is exactly one group.
        if (seriesCount == 1) {
            int[] index = ChartRangeOps.getGroupSeries(chart.isheet, chart.chartIndex, 0);
            if (index != null && index.length != 0) {
                int attr = AttrIndexLookup.getSeriesAttr(chart.isheet, chart.chartIndex, 655360, index[0], 16243);
                
                if (attr != -1) {
                    type = attr >> 16;
                }
                if (attr != -1) {
                    subType = attr & 0xffff;
                }
            }
        }
    
        if ((type == 0 && subType > 2 && subType <= 6)
                || (type == 1 && subType > 2 && subType <= 5)
                || (type == 10)
                || (type == 11)
                || (type == 12)
                || (type == 13)
                || (type == 2 && subType == 6)
                || (type == 5 && subType > 2 && subType < 6)) {
            is3D = true;
        }
        return is3D;
    }
    
    /**
     * 是否为大数据.
     * @return 返回true：表示大数据，否则不是大数据。
     */
    private boolean isLargeData() {
        boolean isLarge = false;
        
        int[] seriesIDs = ChartRangeOps.getAllSeries(chart.isheet, chart.chartIndex);
        if (seriesIDs != null && seriesIDs.length > 0) {
            int len = seriesIDs.length;
            int ptCountMax = chart.getMaxPointNum();
            
            // For example, 5 series by 81 points is 405, which counts as large, while 4 by 100 is
            // exactly 400 and does not.
            if (len * ptCountMax > 400) {
                isLarge = true;
            }
        }
        return isLarge;
    }
    
    /**
     * 3D图表绘图区.
     */
    private void layout3DPlotArea() {
        VChart chart = this.chart;
        if (ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex)) {
            adjustTableArea();
            // The plot starts from the chart area rectangle only when the table area is enabled.
            plotRect.setRect(chartAreaRect.x, chartAreaRect.y, chartAreaRect.width, chartAreaRect.height);
        }
        ChartInteriorRegion xTitle = chart.getXTitle();
        chart.is3DChartType();
        int[] ids = null;
        ids = ChartRangeOps.getSeries(chart.isheet, chart.chartIndex, true, true, false);
        int chartType =  -1;
        if (ids != null && ids.length > 0) {
            // The upper 16 bits of the first series attribute give its type. With no series it
            // stays -1, and no title space is reserved.
            chartType = AttrIndexLookup.getSeriesTypeAttr(chart.isheet, chart.chartIndex, ids[0])>>16;
        }
        int xOffSet = 8;
        int yOffSet = 8;
        
        ChartInteriorRegion yTitle = chart.getYTitle();
        if (xTitle != null && ChartRangeOps.findAttribute(chart.isheet, chart.chartIndex, 786432, 1) != null
                && chartType != -1 && chartType != 3 && chartType != 6 && chartType != 7) {
             // 给X、Y、Z轴标题留位置
            if (xaxis != null && xaxis.isBarType()) {
                // With a bar-type X axis the X title takes width rather than height. The plot
                // shifts right only when that axis is not reversed.
                if (!chart.isAxisReversed(1)) {
                    plotRect.x += (xTitle.getWidth() + xOffSet);
                }
                plotRect.width -= (xTitle.getWidth() + xOffSet);
            } else {
                if (chart.isAxisReversed(1) && !chart.is3DChartType()) {
                    plotRect.y += (xTitle.getHeight() + yOffSet);
                }
                plotRect.height -= (xTitle.getHeight() + yOffSet);
            }
        }
        
        if (yTitle != null && ChartRangeOps.findAttribute(chart.isheet, chart.chartIndex, 786432, 2) != null
                && chartType != -1 && chartType != 3 && chartType != 6 && chartType != 7) {
            if (xaxis != null && xaxis.isBarType()) {
                if (chart.isAxisReversed(0) && !chart.is3DChartType()) {
                    plotRect.y += (yTitle.getHeight() + yOffSet);
                }
                plotRect.height -= (yTitle.getHeight() + yOffSet);
            } else {
                // The plot shifts right for the Y title unless the axis is reversed in a non-3D
                // chart.
                if (!chart.isAxisReversed(0) || chart.is3DChartType()) {
                    plotRect.x += (yTitle.getWidth() + xOffSet);
                }
                plotRect.width -= (yTitle.getWidth() + xOffSet);
            }
        }
        ChartInteriorRegion zTitle = chart.getZTitle();
        if (zTitle != null && ChartRangeOps.findAttribute(chart.isheet, chart.chartIndex, 786432, 9) != null
                && chartType != -1 && chartType != 3 && chartType != 6 && chartType != 7) {
            plotRect.width -= (zTitle.getWidth() + xOffSet);
        }
        
        // Both sizes are clamped to at least 1 so later layout never sees an empty or negative
        // plot.
        if ((this.plotRect.height <= 0)) {
            this.plotRect.height = 1;
        }
        if ((this.plotRect.width <= 0)) {
            this.plotRect.width = 1;
        }
    }
    
    /**
     * 3D布局标签
     * @param xaxis 坐标轴
     * @param title 标题
     * @param tIndex 标题位置信息
     */
    private void layout3DTitle(VAxis xaxis, VTitle title, int[] tIndex) {
        int tx = 0;
        int ty = 0;
        int w = 0;
        int h = 0;

        // 获取横坐标轴贴图的坐标
        ActionFlagNames cAxis = (ActionFlagNames) xaxis;
        AxisPoint[] texImagePoints = cAxis.getTexImagePoints();
        
        AxisPoint start = texImagePoints[0];
        AxisPoint end = texImagePoints[texImagePoints.length - 1];
        
        // The title is centred on the span between the first and last points. For example, start
        // (100,200) and end (300,240) give a centre of (200,220), w 200 and h 40.
        tx = (int) (start.getX() + (end.getX() - start.getX()) / 2.0);
        ty = (int) (start.getY() + (end.getY() - start.getY()) / 2.0);
    
        w = (int) Math.abs(end.getX() - start.getX());
        h = (int) Math.abs(end.getY() - start.getY());
        
        title.setX(tx);
        title.setY(ty);
    
        switch (tIndex[0]) {
            case 52: // 上方
                title.setX(tx - title.getWidth() / 2);
                title.setY(ty - h / 2 - title.getHeight() - cAxis.extents_ortho);
                break;
            case 54: // 下方
                if (title.getTitleIndex() == 6) {
                    title.setX((int) (end.getX() - title.getWidth()));
                    title.setY(ty + h / 2 + cAxis.extents_ortho);
                } else {
                    int angle = getView3dAttr().getRotation();
                    boolean isH = (title.getTitleIndex() == 1 && !xaxis.isBarType()) 
                            || ((title.getTitleIndex() == 2) && xaxis.isBarType());
                    //3D效果，画表格地板，标题的位置要在那个地板位置
                    if (isH && ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex) && getView3dAttr().hasTableFloor() 
                            && ((angle >= 0 && angle < 45) || (angle >= 135 && angle < 224) || (angle >= 315 && angle <= 360))) {
                        title.setX(tx - title.getWidth() / 2);
                        title.setY(ty + h / 2 + cAxis.extents_ortho + tableArea_rect.height);
                    } else {
                        title.setX(tx - title.getWidth() / 2);
                        title.setY(ty + h / 2 + cAxis.extents_ortho);
                    }
                }
                break;
            case 51: // 左侧
                if (title.getTitleIndex() != 6) {
                    title.setX(tx - w / 2 - title.getWidth() - cAxis.extents_ortho - cAxis.offset);
                    title.setY(ty - title.getHeight() / 2);
                } else {
                    title.setX((int) (end.getX() - title.getWidth()));
                    // Title index 6 is aligned to the end point, sitting above the last value
                    // label, so valueLabels must not be empty here.
                    title.setY((int)(end.getY() - cAxis.valueLabels.get(cAxis.valueLabels.size() - 1).getHeight() / 2 - title.getHeight()));
                }
                break;
            default: // 右侧
                if (title.getTitleIndex() != 6) {
                    title.setX(tx + w / 2 + cAxis.extents_ortho - 8);
                    title.setY(ty - title.getHeight() / 2);
                } else {
                    title.setX((int) end.getX());
                    title.setY((int)(end.getY() - cAxis.valueLabels.get(cAxis.valueLabels.size() - 1).getHeight() / 2 - title.getHeight()));
                }
                break;
        }
    }
}
