package emo.chart.control;
import com.android.java.awt.GraphicsContext;
import com.android.java.awt.ViewRect;
import emo.commonkit.AttrIndexLookup;
import emo.commonkit.font.FontData;
import emo.simpletext.model.StyleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import emo.chart.control.CellAttribute;

import emo.chart.control.ChartEditOps;

import emo.chart.control.ChartRangeOps;
import emo.chart.control.ChartFormatData;

import emo.chart.control.ActionFlagNames;
import emo.chart.control.StatPoint;

import emo.chart.control.PlotArea;
import emo.chart.control.ValueLabel;
import emo.chart.control.ChartIndexUtil;
import emo.chart.control.AxisLimits;

public class VChartArea extends ChartInteriorRegion implements Runnable {

    private int deltaX;
    private int deltaY;
    private boolean pieFirst;
    private int tableKeyWidth;
    private boolean draw3D;
    private VAxis xaxis;
    protected VAxis yaxis;
    private ViewRect plotRect = new ViewRect();
    private ViewRect chartAreaRect = new ViewRect();
    private PlotArea plotArea = new PlotArea();
    private ArrayList<VAxis> xaxes = new ArrayList<VAxis>();
    private ArrayList<VAxis> yaxes = new ArrayList<VAxis>();

    private ViewRect tableArea_rect = new ViewRect();

    /**
     * This runs in two passes. The first sums the space each side's axes need, and the second
     * places each axis against the plot edges. Hidden axes, invalid radar axes, circular axes and
     * axes with tick mark 0 reserve no space.
     */
    private void adjustPlotRectForAxes(List axes) {
    	
        if (axes == null)
            return;            

        int n = axes.size();
        // 计算坐标轴在每一个方向上所占用的总长度
        // 获取轴占用空间大小(3D图时取最大的宽度或高度)
        int h_left = 0;
        int h_right = 0;
        int v_top = 0;
        int v_bottom = 0;
        
        
        for (int i = 0; i < n; i++) {
        	
            VAxis axis = (VAxis)axes.get(i);
            if (!axis.isVisible() || axis.invalidateRadar() || axis.isCircle()
            		|| axis.getTickMark() == 0) {
                continue;
            }
            int w;
            
            if (axis.isVertical()) {
            	
                w = axis.getWidth();
                
                // An axis grows to its annotation extent here but never shrinks.
                if (axis.extents_ortho > w) {
                    axis.setSize(axis.extents_ortho, axis.getHeight());
                    w = axis.getWidth();
                }
                
                // A vertical X axis is counted on the left even when it is not flagged left-side.
                if (axis.isLeftSide() || isXAxis(axis)) {
                	
                    // In 3D the axes on one side share the widest slot, while in 2D they stack and
                    // their widths add. Example: widths 30 and 20 reserve 30 in 3D but 50 in 2D.
                    h_left = draw3D ? Math.max(h_left, w) : h_left + w;
                    
                } else if (axis.isRightSide()) {
                    h_right = draw3D ? Math.max(h_right, w) : h_right + w;
                }
                
            } else {
            	
                w = axis.getHeight();
                
                if (axis.extents_ortho > w) {
                    axis.setSize(axis.getWidth(), axis.extents_ortho);
                    w = axis.getHeight();
                }
                
                if (axis.isTopSide()) {
                    v_top = draw3D ? Math.max(v_top, w) : v_top + w;
                    
                } else if (axis.isBottomSide() || (isXAxis(axis) && !isTableEnable())) {
                    v_bottom = draw3D ? Math.max(v_bottom, w) : v_bottom + w;
                }
            }
        }

        // 计算出绘图区的边界
        if (!getPlotArea().isLeftAuto()) {
            plotRect.x = getPlotArea().getLeftMargin();
        }
        if (!getPlotArea().isTopAuto()) {
            plotRect.y = getPlotArea().getTopMargin();
        }
        
        int left = plotRect.x;
        // Fixed right and bottom margins are measured inward from the chart area's width and
        // height.
        int right = getPlotArea().isRightAuto() ? (plotRect.x + plotRect.width) : (chartAreaRect.width - getPlotArea().getRightMargin());
        int bottom = getPlotArea().isBottomAuto() ? (plotRect.y + plotRect.height) : (chartAreaRect.height - getPlotArea().getBottomMargin());
        int top = plotRect.y;


        // 将各坐标轴的位置调整到最终的坐标值
        n = axes.size();
        for (int i = 0; i < n; i++) {
        	
            VAxis axis = (VAxis)axes.get(i);
            // For pieFirst no axis is repositioned.
            if (!axis.isVisible() || pieFirst)
                continue;
            
            if (axis.isVertical()) {
            	
                if (axis.isLeftSide()) {
                	
                    if (getPlotArea().isLeftAuto()) {
                        // With an automatic left edge, 3D right-aligns each axis inside the h_left
                        // band, while 2D stacks axes outward from the left. Example: left=10,
                        // h_left=40 and an axis 30 wide gives x=20 in 3D.
                        int x = draw3D ? (left + h_left - axis.getWidth()) : left;
                        axis.setLocation(x, axis.getTop());
                        left += draw3D ? 0 : axis.getWidth();
                    } else {
                    	// With a fixed left margin, axes are placed outside the margin, to its
                    	// left.
                    	int x = draw3D ? (left - axis.getWidth()) : (left - h_left);
                        axis.setLocation(x, axis.getTop());
                        left += draw3D ? 0 : axis.getWidth();
                    }
                    
                } else if (axis.isRightSide()) {
                	
                    if (getPlotArea().isRightAuto()) {
                    	
                        int x = right - h_right;
                        axis.setLocation(x, axis.getTop());
                        right += draw3D ? 0 : axis.getWidth();
                    } else {
                        axis.setLocation(right, axis.getTop());
                        right += draw3D ? 0 : axis.getWidth();
                    }
                }
                
            } else {
            	
                if (axis.isTopSide()) {
                	
                    if (getPlotArea().isTopAuto()) {
                        int y = draw3D ? (top + v_top - axis.getHeight()) : top;
                        axis.setLocation(axis.getLeft(), y);
                        top += draw3D ? 0 : axis.getHeight();
                    } else {
                        int y = draw3D ? (top - axis.getHeight()) : (top - v_top);
                        axis.setLocation(axis.getLeft(), y);
                        top += draw3D ? 0 : axis.getHeight();
                    }
                    
                } else if (axis.isBottomSide()) {
                	
                    if (getPlotArea().isBottomAuto()) {
                        int y = bottom - v_bottom;
                        axis.setLocation(axis.getLeft(), y);
                        bottom += draw3D ? 0 : axis.getHeight();
                    } else {
                        axis.setLocation(axis.getLeft(), bottom);
                        bottom += draw3D ? 0 : axis.getHeight();
                    }
                }
            }
        }
    }

	private void adjustScaleTitleExtents() {
		VTitle scale = chart.getYScaleTitle();
		// Room for the Y scale title is reserved only when the title is shown and the chart is not
		// a 100% type.
		if (scale == null || !scale.isShowScaleTitle() || chart.is100PercentType()) {
			return;
		}
		if (!getYAxes(0).isVisible()) {
			return;
		}
		VAxis yaxis = (ActionFlagNames) getYAxes(0);
        StatPoint[] statary = chartview.StatisticsUtil.getStatPoints(chart)[1]; 
        // The last StatPoint is taken as the summary, so the array must not be empty. The same
        // holds for valueLabels below.
        StatPoint summaryStat = statary[statary.length - 1];
        int[] mmvs = chartview.StatisticsUtil.getStatTypes(chart, 1);
        // Stat types 54 and 52 measure the free space against the 3D plot rect instead of the
        // value labels.
        if(mmvs[0] != 54 && mmvs[0] != 52) {
	        double maxValue = summaryStat.getValue();        
	        Vector<ValueLabel> yAL = yaxis.valueLabels;
	        ValueLabel label = yAL.get(yAL.size() - 1);
	        // This is the gap between the summary value and the last value label. If the title is
	        // taller, the plot loses the excess from its top. Example: title 20 and gap 12 move
	        // plotRect.y down by 8 and cut its height by 8.
	        int yextent = (int)(maxValue - label.getPosition());
	        if (scale.getHeight() > yextent) {
	        	int h = scale.getHeight() - yextent;
	        	plotRect.height -= h;
	            plotRect.y += h;
	        }
        } else {
        	int areaheight = this.get3DPlotRect().height;
        	// In this branch only the height shrinks and plotRect.y stays put.
        	int yextent = areaheight - (plotRect.y + plotRect.height + yaxis.extents_ortho);
        	if (scale.getHeight() > yextent) {
	        	int h = scale.getHeight() - yextent;
	        	plotRect.height -= h;
	        }
        }     
	}

    /*
     * 调整数据表区域位置
     */
    private boolean adjustTableArea()
    {    	
        //计算区域宽度
        int x = chartAreaRect.x;
        // The origin and width are captured before chartAreaRect shrinks, because the table rect
        // is built from the original values.
        int y = chartAreaRect.y;
        int width = chartAreaRect.width;
        // The table height is capped at 85% of the chart area and the key column at 38.2% of its
        // width.
        int maxTableHeight = (int)(chartAreaRect.height * 0.85);
        int maxTableWidth = (int)(width * 0.382);
        
        int index = chart.getDataTableShareTextAttIndex(true);
        boolean plotvisible = ChartIndexUtil.isPlotVisible(chart);
        com.android.java.awt.FontHolder baseatt = ChartIndexUtil.getBaseAttr(index, chart.isheet);
        textattr.FontAttrs fontattrs = ChartIndexUtil.getFontAttrs(StyleUtil.getAttrValue(index, chart.isheet.getParent().getSharedAttrLib(), ChartCommage.fontAttr));
        FontData basefont = (FontData)baseatt.getFont();
        int keyColWidth = 0, keyWidth = 0, contentExtent = 0;
        contentExtent = ChartIndexUtil.getContentExtent(chart, index, basefont, fontattrs);
        
        // Bit 0 of this chart attribute turns on the key column.
        boolean useKey = (AttrIndexLookup.getChartAttr(chart.isheet, chart.chartIndex, 393216, -192) & 1) == 1;
        if(useKey){
            keyColWidth = ChartIndexUtil.getKeyWidth(chart, index);
            keyWidth = ChartIndexUtil.adjustKeyWidth(chart, keyColWidth);
            tableKeyWidth = keyWidth;
        }
        keyWidth += contentExtent;
        
        // Padding is 17 with content and 12 for a key only. A non-positive sum means no key column
        // at all.
        if(keyWidth > 0){
            if(contentExtent > 0)
                keyWidth += 17;
            else keyWidth += 12;
        }
        else keyWidth = 0;
        
        // The cap applies after padding. Example: an area 500 wide caps the key at 191.
        if(keyWidth > maxTableWidth) keyWidth = maxTableWidth;
        int cellWidth;
        
        cellWidth = contentExtent > 0 ? keyWidth - 12 : 0;
        if (contentExtent > 0 && keyColWidth > 0) {
			cellWidth = keyWidth - keyColWidth - 16;
		}
        int height = ChartIndexUtil.getTableHeight(chart, cellWidth, index, basefont, fontattrs);        
        if (!plotvisible) height += ChartIndexUtil.getExtraHeight(chart, index, basefont, fontattrs);
        

        // 数据表高度不超过图表区高度的 85%
        if(height > maxTableHeight) height = maxTableHeight;
        
        // A 3-pixel gap is taken on the left and also added to the table height.
        chartAreaRect.x += 3;
        chartAreaRect.width -= 3;
        height += 3;
        
        chartAreaRect.x += keyWidth;
        chartAreaRect.width -= keyWidth;

        chartAreaRect.height -= height;

        boolean centerAgain = false;
        VAxis firstYAxis = getYAxes(0);
        if (firstYAxis.isVertical())
        {
            centerAgain = !plotvisible || keyWidth == 0;
        }
        
        tableArea_rect.x = x;
        // The table sits directly under the reduced chart area and spans the full original width.
        tableArea_rect.y = y + chartAreaRect.height;
        tableArea_rect.width = width;
        tableArea_rect.height = height;

        // True when the first Y axis is vertical and either the plot is hidden or there is no key
        // column.
        return centerAgain;
    }

   
    private double[] analyzeCategoryAxis(VAxis axis, boolean firstSerie, int fromTo) {

		double dv[] = null;
		boolean multi = false;
		boolean isCat = false;

		int flag = AttrIndexLookup.getAxisAttr(chart.isheet, chart.chartIndex,
				131072, axis.axisNo, -189);
		// Bit 16 of the axis flag marks multi-level categories, and bit 2 marks a category axis
		// holding category values.
		if((flag >> 16 & 1) == 1){
			multi = true;
		}
		
		if (!axis.isMultiLabels() && !ChartRangeOps.isCategoryExcluded(chart.isheet, chart.chartIndex)) {
			if (!multi) {
				if ((flag >> 2 & 1) == 1) {
					isCat = true;
					dv = chart.getCategoryValues();
					boolean hasValue = false;
					if (dv != null) {
						for (int s = 0; s < dv.length; s++) {
							if (!Double.isNaN(dv[s])) {
								hasValue = true;
								break;
							}
						}
					}
					// 没有有效的分类值时重新初始化
					if (!hasValue) {
						chart.initCategoryValues();
					}
				}
			} else if (!axis.isRadar() && !axis.isXValueType() && !axis.isCircle()) {
				CellAttribute rd = ChartFormatData.getCategoryCell(chart.isheet, chart.chartIndex, false, true);
				if (rd != null && (rd.getValueType() == 4 || (rd.getValueType() == 11 
					&& rd.getFormat() != null && numformat.FormatTypeUtil.getType(rd.getFormat()) == 4))) {
					// The cached values are cleared first so they are rebuilt from the current
					// category cell.
					chart.clearCategoryValues();
					dv = chart.getCategoryValues();
					if (dv != null) {
						for (int s = 0; s < dv.length; s++) {
							if (!Double.isNaN(dv[s])) {
								isCat = true;
								break;
							}
						}
					}
				}
			}
		}
		// The view category type changes only for multi-level axes: 2 when real category values
		// exist, 0 otherwise.
		if (multi) {
			if (isCat) {
				axis.setViewCategoryType(2);
			} else {
				axis.setViewCategoryType(0);
			}
		}
		if (isCat) {
			dv = chart.getCategoryValues();
		} else {
			if (firstSerie) {
				double[] ddv = chart.getYValues(fromTo);
				if (ddv != null) {
					// The index values never exceed getMaxPointNum() entries.
					if (ddv.length > chart.getMaxPointNum()) {
						dv = ChartFormatData.createIndexValues(chart.getMaxPointNum());
					} else {
						dv = ChartFormatData.createIndexValues(ddv.length);
					}
				} else {
					dv = ChartFormatData.createIndexValues(chart.getMaxPointNum());
				}
			} else {
				dv = ChartFormatData.createIndexValues(chart.getMaxPointNum());
			}
		}
		return dv;
	}

   /* 布局泡泡图 */
    private void calBubble()
    {
    	// Both ranges are padded by a quarter of their span. The padding on the shorter plot side
    	// is scaled by the aspect ratio. Example: x 0..8 with pw=400, ph=200 and horz true gives
    	// offsetX=2, and offsetY is a quarter of the y span times 0.5.
    	AxisLimits minMaxX = new AxisLimits(xaxis.getLimits().min, xaxis.getLimits().max);
    	AxisLimits minMaxY = new AxisLimits(yaxis.getLimits().min, yaxis.getLimits().max);
        int pw = chartAreaRect.width - plotArea.getLeftMargin() - plotArea.getRightMargin();
        int ph = chartAreaRect.height - plotArea.getTopMargin() - plotArea.getBottomMargin();
        double offsetX, offsetY;
        boolean horz = xaxis.isVertical();
        if (pw > ph) {
            if (horz) {
            	offsetX = (minMaxX.max - minMaxX.min) / 4.0;
            	offsetY = (minMaxY.max - minMaxY.min) / 4.0 * ph / (double)pw;
            } else {
            	offsetX = (minMaxX.max - minMaxX.min) / 4.0 * ph / (double)pw;
            	offsetY = (minMaxY.max - minMaxY.min) / 4.0;
            }
        } else {
            if (horz) {
                offsetX = (minMaxX.max - minMaxX.min) / 4.0 * pw / (double)ph;
                offsetY = (minMaxY.max - minMaxY.min) / 4.0;
            } else {
                offsetX = (minMaxX.max - minMaxX.min) / 4.0;
                offsetY = (minMaxY.max - minMaxY.min) / 4.0 * pw / (double)ph;
            }
        }
        if (offsetX != 0) {
            minMaxX.min -= offsetX;
            minMaxX.max += offsetX;
        }
        else
        {
            // A zero span is widened by ±0.5 so that the axis never has min equal to max.
            minMaxX.max += 0.5;
            minMaxX.min -= 0.5;
        }

        if (offsetY != 0) {
            minMaxY.min -= offsetY;
            minMaxY.max += offsetY;
        } else {
            minMaxY.max += 0.5;
            minMaxY.min -= 0.5;
        }
        xaxis.setLimits(minMaxX);
        yaxis.setLimits(minMaxY);
    }

    private void calc3D()
    {
    	int chartType = chart.getChartType();
        int chartSubType = chart.getChartSubType();
        if(!chart.is3DChartType() || ChartEditOps.isFlatChartType(chartType)
        		|| ChartEditOps.isFlatChartSubType(chartType, chartSubType)){
            draw3D = false;
            deltaX = deltaY = 0;
        } else {
            // 由默认视角计算三维深度偏移
            double pedestal_radian = Math.PI * 25 / 180.0;

            double alpha = Math.PI * 18 / 180.0;
            double sa = Math.sin(alpha);
            double su = Math.sin(pedestal_radian);
            double cu = Math.cos(pedestal_radian);
            double delta_base = 10 / 100.0;
            // The width is at least 1 so that delta never comes from a zero or negative width.
            double d = Math.max(1, getWidth());
            // Depth comes from fixed 18° and 25° view angles with a 10% base. Example: for a width
            // of 400 the denominator is about 1.028 and delta is about 38.9, giving deltaX=10 and
            // deltaY=-16.
            double delta = (d / (Math.abs(sa) * cu * delta_base + 1.0)) * delta_base;

            deltaX = (int)(sa * delta * cu);
            deltaY = (int)(-delta *su);
            checkDeltaValues();
            
            // The offsets are truncated and then clamped, so a very narrow area can end with both
            // at 0, and the chart then draws flat.
            draw3D = (deltaX != 0 || deltaY != 0);
        } 
    }

    private void calcAnnotationExtents(List axes) {
        if (axes == null)
            return;
        int n = axes.size();
        for (int i = 0; i < n; i++) {
            VAxis axis = (VAxis)axes.get(i);
            axis.calcAnnotationExtents();
        }
    }

    private void calcAxisParams(List axes, boolean waterfall) {
        if (axes == null)
            return;
        int n = axes.size();
        for (int i = 0; i < n; i++) {
            VAxis axis = (VAxis)axes.get(i);
            axis.calcAxisParams(waterfall);
        }
    }

    private void calcZAxisMinMax(VAxis axis) {

		int catIndex[] = ChartRangeOps.getCategoryIndexes(chart.isheet, chart.chartIndex, 0);
		if (catIndex == null || catIndex.length == 0) {
			return;
		}
		int catSize = catIndex.length;
		AxisLimits l = new AxisLimits();
		l.min = 0;
		// Z limits run over category indexes 0..n-1. Without category indexes the limits stay
		// unchanged.
		l.max = catSize - 1;
		axis.setLimits(l);
		axis.step = 0;
	}    

    private boolean checkDeltaValues()
    {
    	// Offsets are clamped to the plot size with their sign kept. Nothing is clamped while the
    	// plot rect is empty. The return value says whether a clamp happened.
    	if (plotRect.width <= 0 || plotRect.height <= 0)
    		return false;
    	
    	boolean checked = false;
        int maxDeltaX = plotRect.width;
        if (Math.abs(deltaX) > maxDeltaX)
        {
            deltaX = deltaX < 0 ? -maxDeltaX : maxDeltaX;
            checked = true;
        }
        int maxDeltaY = plotRect.height;
        if (Math.abs(deltaY) > maxDeltaY)
        {
            deltaY = deltaY < 0 ? -maxDeltaY : maxDeltaY;
            checked = true;
        }
        return checked;
    }

	private void drawArea(GraphicsContext g, boolean canvasFormat, int mode,
			float clientScale, float scaleY) {

		int x = plotRect.x;
		int y = plotRect.y;
		int w = plotRect.width;
		int h = plotRect.height;
		
		// In 3D the shape covers the whole model drawing area from the origin instead of the plot
		// rect.
		if (isDraw3D()) {
			ViewRect res = getModelDrawingArea();
			x = 0;
			y = 0;
			w = res.width;
			h = res.height;
		}
		// X and width scale by clientScale, and Y and height by scaleY.
		x = (int) (x * clientScale);
		y = (int) (y * scaleY);
		w = (int) (w * clientScale);
		h = (int) (h * scaleY);
		ChartIndexUtil.drawShape(chart.isheet,
				isDraw3D() ? -12 : -4,
				getShareLineStyleIndex(), g, x, y, w, h, -1, canvasFormat, mode, clientScale);
	}

	private void drawAxes(GraphicsContext g, List axes, boolean canvasFormat, int mode,
			float clientScale, float scaleY) {
		if (axes == null)
			return;
		int n = axes.size();
		for (int i = 0; i < n; i++) {
			VAxis axis = (VAxis) axes.get(i);
			if (!axis.isVisible())
				continue;
			axis.draw(g, canvasFormat, mode, clientScale, scaleY);
		}
	}

	private void drawAxis(GraphicsContext g, int axiNo, boolean canvasFormat, int mode,
			float clientScale, float scaleY) {
		List lines = null;
		// Axis numbers 0 and 2 live in xaxes and all others in yaxes. Only axes whose axisNo
		// matches are drawn.
		if(axiNo == 0 || axiNo == 2){
			lines = xaxes;
		}else{
			lines = yaxes;
		}
		if (lines == null)
			return;
		int n = lines.size();
		for (int i = 0; i < n; i++) {
			VAxis line = (VAxis) lines.get(i);
			if(line.axisNo != axiNo)continue;
			if (!line.isVisible())
				continue;
			line.draw(g, canvasFormat, mode, clientScale, scaleY);
		}
	}

	private void drawAxisAnnotationsAndTitle(GraphicsContext g, List axes,
			boolean canvasFormat, int mode, float clientScale, float scaleY) {
		if (axes == null)
			return;
		int n = axes.size();
		for (int i = 0; i < n; i++) {
			VAxis axis = (VAxis) axes.get(i);
			if (!axis.isVisible())
				continue;
			axis.drawAnnotationsAndTitle(g, canvasFormat, mode, clientScale,
					scaleY);
		}
	}

	private void drawBpAxes(GraphicsContext g, List axes, boolean canvasFormat, int mode,
			float clientScale, float scaleY) {
		if (axes == null)
			return;
		int n = axes.size();
		for (int i = 0; i < n; i++) {
			VAxis axis = (VAxis) axes.get(i);
			// This skips bar axes, and drawFpAxes draws only those, so together the two draw each
			// visible axis once.
			if (!axis.isVisible() || axis.isBar())
				continue;
			axis.draw(g, canvasFormat, mode, clientScale, scaleY);
		}
	}

	private void drawBpAxisAnnotationsAndTitle(GraphicsContext g, List axes,
			boolean canvasFormat, int mode, float clientScale, float scaleY) {
		if (axes == null)
			return;
		int n = axes.size();
		for (int i = 0; i < n; i++) {
			VAxis axis = (VAxis) axes.get(i);
			if (!axis.isVisible() || axis.isBar())
				continue;
			axis.drawAnnotationsAndTitle(g, canvasFormat, mode, clientScale,
					scaleY);
		}
	}

	private void drawFpAxes(GraphicsContext g, List axes, boolean canvasFormat, int mode,
			float clientScale, float scaleY) {
		if (axes == null)
			return;
		int n = axes.size();
		for (int i = 0; i < n; i++) {
			VAxis axis = (VAxis) axes.get(i);
			if (!axis.isVisible() || !axis.isBar())
				continue;
			axis.draw(g, canvasFormat, mode, clientScale, scaleY);
		}
	}

}
