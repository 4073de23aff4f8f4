package emo.chart.control;

import com.android.java.awt.ViewPoint;
import com.android.java.awt.ViewRect;
import emo.commonkit.AttrIndexLookup;
import emo.commonkit.GeometryUtil;

import java.util.ArrayList;

import emo.chart.control.Chart3DElement;
import emo.chart.control.ChartAttributes;
import emo.chart.control.View3DModel;
import emo.chart.control.ChartDrawElement;
import emo.chart.control.ChartIndexUtil;
import emo.wp.model.EditUtil;
import emo.chart.control.BoundsRect;
import app.editor.ShapeObject;

public class VChartArea extends ChartInteriorRegion implements Runnable{
    
    private ViewRect plotRect = new ViewRect();
    private ViewRect temp1;
    private ViewRect temp2;
    private ViewRect oldPlotRect;
    
    ChartAttributes attr;
    View3DModel view3dModel;
    
	private ArrayList<ChartDrawElement> chartDrawList;

	private ArrayList<VTrendLine> trendLineList;
    
    private ArrayList<VAxis> xaxes = new ArrayList<VAxis>();
    private ArrayList<VAxis> yaxes = new ArrayList<VAxis>();
	private ArrayList<VAxis> zaxes = new ArrayList<VAxis>();

	private int oldAreaX, oldAreaY;
	
	private boolean pieFirst;
	private boolean draw3D;
	
	private long time = System.currentTimeMillis();
	
	/**
	 * Returns a data index for a data hit, 0 for any other element and -1 when nothing is hit.
	 */
	public int pick(ViewPoint p, boolean dragging, float w, float h){
		this.p = p;
		
		if(ChartCommage.isTableAreaEnable(chart.isheet, chart.chartIndex)){
			if (getViewTableAreaRectangle().contains(p)) {
				chart.setSelectedItem(12);
				return 0;
			}
		}
		
		if(trendLineList != null){
			for (int j = 0, size = trendLineList.size(); j < size; j++) {
				VTrendLine tl = trendLineList.get(j);
				int x = tl.pick(0, p);
				if(x != 0){
					return x;
				}
			}
		}
		
		// a second click within 300 ms on a selected data point keeps the current pick
		if(System.currentTimeMillis()-time <= 300){
			if(!dragging && chart.getSelectItem() == 13){
				time = System.currentTimeMillis();
				if(t != null){
					t.interrupt();
					t = null;
				}
				return di;
			}
		}
		
		// Elements are tested from the end of the list backwards, so later entries win over
		// earlier ones at the same point.
		for (int i = chartDrawList.size() - 1; i >= 0; i--) {
			time = System.currentTimeMillis();
			ChartDrawElement cde = chartDrawList.get(i);
			// A pick-disabled element ends the whole search with the chart's current data index;
			// earlier elements are never tested.
			if(cde.isPickDisabled()){
				return chart.getDataIndex();
			}
			
			// A press on the already selected point starts one background re-pick (see run)
			// instead of picking again; a running thread is not replaced.
			if(chart.getSelectItem() == 13
					&& cde.isOnSelectedPoint(di, p, w, h) && pickType != 2){
				if(t == null){
					chart.setDrawIndex(i);
					t = new Thread(this);
					t.start();
				}
				
				// With di at 0 the loop goes on to the next element.
				if(di != 0){
					return di;
				}
			}else{
				if(t != null){
					t.interrupt();
					t = null;
				}
				
				int index = cde.pickData(pickType, p, w, h);
				if(index > 0){
					// Any nonzero low 16 bits select item 14, only high bits select item 13.
					if((index & 0xffff) != 0){
						chart.setSelectedItem(14, false);
					}else{
						chart.setSelectedItem(13, false);
					}
					chart.setDrawIndex(i);
					this.di = index;
					return di;
				}else if(index < 0){
					this.di = index;
					return di;
				}
			}
		}
		
		if(getXAxes(0).isGridVisible()){
			if(getXAxes(0).containsGridLine(0, p)){
				chart.setSelectedItem(11);
				return 0;
			}
		}
		if(getXAxes(0).isMinorGridLineVisibled()){
			if(getXAxes(0).containsMinorGridLine(0, p, w, h)){
				chart.setSelectedItem(31);
				return 0;
			}
		}
		if(getYAxes(0).isGridVisible()){
			if(getYAxes(0).containsGridLine(0, p)){
				chart.setSelectedItem(10);
				return 0;
			}
		}
		if(getYAxes(0).isMinorGridLineVisibled()){
			if(getYAxes(0).containsMinorGridLine(0, p, w, h)){
				chart.setSelectedItem(30);
				return 0;
			}
		}
		// Secondary axes may be absent; the primary ones at index 0 are used without a null check.
		if(getXAxes(1) != null && getXAxes(1).isGridVisible()){
			if(getXAxes(1).containsGridLine(0, p)){
				chart.setSelectedItem(46);
				return 0;
			}
		}
		if(getXAxes(1) != null && getXAxes(1).isMinorGridLineVisibled()){
			if(getXAxes(1).containsMinorGridLine(0, p, w, h)){
				chart.setSelectedItem(48);
				return 0;
			}
		}
		if(getYAxes(1) != null && getYAxes(1).isGridVisible()){
			if(getYAxes(1).containsGridLine(0, p)){
				chart.setSelectedItem(45);
				return 0;
			}
		}
		if(getYAxes(1) != null && getYAxes(1).isMinorGridLineVisibled()){
			if(getYAxes(1).containsMinorGridLine(0, p, w, h)){
				chart.setSelectedItem(47);
				return 0;
			}
		}
		
		if (getViewPlotRect().contains(p)) {
			chart.setSelectedItem(1);
			return 0;
		}
		
		// A hit here always consumes the click, but only pickType 0 selects the plot area.
		if(get3DViewPlotRect().contains(p)){
			if(pickType == 0){
				chart.setSelectedItem(1);
			}
			return 0;
		}
		return -1;
	}
	
	public void recalc(){
		ViewRect viewRect = getModelDrawingArea();
		// An empty drawing area leaves the plot and all layout state as they were.
		if (viewRect.width <= 0 || viewRect.height <= 0) {
			return;
		}
		
		resetPlotArea();
		plotRect.setBounds(0, 0, viewRect.width, viewRect.height);
		
		int format = AttrIndexLookup.getChartFormat(chart.isheet, chart.chartIndex);
		int maintype = chart.getChartType();
		int subtype = chart.getChartSubType();
		if(format == 1){
			int[] index = EditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex, 0);
			if(index != null && index.length != 0){
				// the high 16 bits hold the chart type, the low 16 bits the subtype
				int type = AttrIndexLookup.getSeriesAttr(chart.isheet, chart.chartIndex, 655360, index[0], 16243);
				// For example, 0x00050004 gives maintype 5 and subtype 4, which takes the 3D path
				// below.
				if(type != -1){
					maintype = type >> 16;
				}
				if(type != -1){
					subtype = type & 0xffff;
				}
			}
		}
		
		// These type and subtype pairs are laid out through the 3D model; all others use the axis
		// layout in the else branch.
		if((maintype == 0 && subtype > 2 && subtype <= 6)
				|| (maintype == 1 && subtype > 2 && subtype <= 5)
				|| maintype == 10 || maintype == 11 || maintype == 12 || maintype == 13
				|| (maintype == 2 && subtype == 6)
				|| (maintype == 5 && subtype > 2 && subtype < 6)
			){
			plotRect.x += 8;
			plotRect.width -= 8;
			
			// Trend lines are not kept in 3D layouts.
			if(trendLineList != null){
				for (int j = 0, size = trendLineList.size(); j < size; j++) {
					trendLineList.get(j).dispose();
				}
				trendLineList.clear();
				trendLineList = null;
			}
			
			pieFirst = false;
			draw3D = true;
			init3dChart(maintype, subtype, format);
			
			calcLimits();

			layout3DPlotArea();
			layoutChartArea3D();
			
			adjustScaleTitleExtents();
			
			// Keeps the plot at least 10 by 10 after the titles take their space.
			plotRect.width = plotRect.width >= 10 ? plotRect.width : 10;
			plotRect.height = plotRect.height >= 10 ? plotRect.height : 10;
			
			if(chartDrawList != null){
				for(ChartDrawElement drawElement : chartDrawList){
					drawElement.relayout();
				}
			}
			
			layout3DTitles();
			
			layoutAnnotations(xaxes);
			layoutAnnotations(yaxes);
			layoutAnnotations(zaxes);
			
			checkAnnotations(xaxes);
			checkAnnotations(zaxes);
		}else{
			this.attr = null;
			
			view3dModel = null;
			// A list holding only the 3D element is dropped and the z axes cleared, so
			// initAxesByType rebuilds them for the flat layout.
			if(chartDrawList != null && chartDrawList.size() == 1 && chartDrawList.get(0) instanceof Chart3DElement){
				for (int i = 0, size = chartDrawList.size(); i < size; i++) {
					chartDrawList.get(i).dispose();
				}
				chartDrawList.clear();
				chartDrawList = null;
				zaxes.clear();
			}

			initAxesByType();
			
			draw3D = false;
			calcLimits();
			if(chart.getChartType() == 8){
				calBubble();
			}
			
			boolean circle = layoutCircle();
			
			calcAxisParams(xaxes, true);
			calcAxisParams(yaxes, true);
			
			int[] trendIndex = EditUtil.getTrendLineIndexes(chart.isheet, chart.chartIndex);
			if(trendIndex != null){
				if(trendLineList == null){
					trendLineList = new ArrayList<VTrendLine>();
				}
				
				int[] seties = EditUtil.getPlotSeries(chart.isheet, chart.chartIndex);
				// A selected trend line (item 21) whose series, (dataIndex >> 16) - 1, is no
				// longer plotted loses its selection.
				if(chart.getSelectItem() == 21){
					if(!ChartIndexUtil.contains(seties, (chart.getDataIndex() >> 16) - 1)){
						chart.setSelectedItem(0);
						chart.setDataIndex(0);
					}
				}
				
				int lineNum = trendIndex.length;
				int num = 0;
				boolean visible = false;
				int linesize = trendLineList.size();
				for(int i = 0; i < lineNum; i ++){
					int index = trendIndex[i] >> 16;
					if(ChartIndexUtil.contains(seties, index)){
						if(!ChartIndexUtil.isTrendLineShown(chart.isheet, chart.chartIndex, trendIndex[i], chart.is3DChartType())){
							continue;
						}
						visible = true;
						// Existing entries are reused in order while i is below the old size;
						// beyond that a line is looked up by its index and created only if none
						// matches.
						if(i < linesize){
							VTrendLine tl = trendLineList.get(num ++);
							if(tl.getTrendLineIndex() != trendIndex[i]){
								tl.setTrendLineIndex(trendIndex[i]);
							}
							tl.calcLimit();
						}else{
							int j = 0, size = trendLineList.size();
							for(; j < size; j ++){
								VTrendLine tl = trendLineList.get(j);
								if(tl.getTrendLineIndex() == trendIndex[i]){
									tl.calcLimit();
									break;
								}
							}
							if(j >= size){
								VTrendLine tl = new VTrendLine(chart, trendIndex[i]);
								tl.calcLimit();
								trendLineList.add(tl);
							}
						}
					}
				}
				linesize = trendLineList.size();
				if(visible){
					// Entries past lineNum are disposed and removed.
					if(linesize > lineNum){
						while(lineNum < trendLineList.size()){
							trendLineList.get(lineNum).dispose();
							trendLineList.remove(lineNum);
						}
					}
					// Axis ranges are recomputed with the trend line limits included.
					calcAxisParams(xaxes, false);
					calcAxisParams(yaxes, false);
				}else{
					for (int i = 0, size = trendLineList.size(); i < size; i++) {
						trendLineList.get(i).dispose();
					}
					trendLineList.clear();
					trendLineList = null;
				}
			}else{
				if(chart.getSelectItem() == 21){
					chart.setSelectedItem(0);
					chart.setDataIndex(0);
				}
				
				if(trendLineList != null){
					for (int i = 0, size = trendLineList.size(); i < size; i++) {
						trendLineList.get(i).dispose();
					}
					trendLineList.clear();
					trendLineList = null;
				}
			}
			
			if(chartDrawList != null){
				for(ChartDrawElement e : chartDrawList){
					if(e.needsAxisRecalc()){
						calcAxisParams(xaxes, false);
						calcAxisParams(yaxes, false);
					}
				}
			}
			
			layoutChartArea(circle, viewRect.x, viewRect.y, viewRect.width, viewRect.height);
			
			// A second layout runs when checkDeltaValues reports that the first one changed the
			// values it depends on.
			if(checkDeltaValues()){
				layoutChartArea(circle, viewRect.x, viewRect.y, viewRect.width, viewRect.height);
			}
			
			if(chartDrawList != null){
				for(ChartDrawElement e : chartDrawList){
					e.relayout();
				}
			}
			
			if(trendLineList != null){
				for (int i = 0, size = trendLineList.size(); i < size; i++) {
					trendLineList.get(i).calculate();
				}
			}
			
		}
		ViewRect oldrect = chart.getOldConverRect();
		// A pending conversion maps the old rectangle onto the whole model or onto the new plot
		// rectangle, then clears its flags so it is applied once.
		if(oldrect != null && chart.isConversion()){
			if(!chart.isAreaOuter()){
				if(temp2 == null){
					temp2 = new ViewRect();
				}
				if(chart.isConversionOut()){
					temp2.setBounds(0, 0, 
						chart.getModelWidth(), chart.getModelHeight());
				}else{
					temp2.setBounds((int) (plotRect.getX() + getX()), (int) (plotRect.getY() + getY()), 
							(int)plotRect.getWidth(), (int)plotRect.getHeight());
				}
				ChartCommage.setBounds(chart, oldrect, temp2);
				chart.setConversion(false);
				chart.setOldConverRect(null);
				chart.setChartDrag(false);
			}
		}else if(oldPlotRect != null && chart.isChartDrag() && !chart.isAreaOuter()){
			if(!chart.isLinkChart() && !chart.isDialogChart() && !chart.isPrintChart()){
				if(temp2 == null){
					temp2 = new ViewRect();
				}
				temp2.setBounds((int) (plotRect.getX() + getX()), (int) (plotRect.getY() + getY()), 
					(int)plotRect.getWidth(), (int)plotRect.getHeight());
				ChartCommage.setBounds(chart, oldPlotRect, temp2);
			}
			chart.setChartDrag(false);
			chart.setFloatConversion(false);
		}
		
		ShapeObject[] shapes = AttrIndexLookup.getShapes(chart.isheet, chart.chartIndex);
		if(shapes != null && !chart.isLinkChart() && !chart.isDialogChart() && !chart.isPrintChart()){
			BoundsRect rect = GeometryUtil.getBounds(shapes);
			double x2 = rect.getX(), y2 = rect.getY();
			double w2 = rect.getWidth(), h2 = rect.getHeight();
			// Shapes lying wholly outside the model area are pulled back in.
			if(x2 > chart.getModelWidth() || y2 > chart.getModelHeight()
					|| x2 + w2 < 0 || y2 + h2 < 0){
				ChartCommage.limitBounds(chart);
			}
		}
		
		if(temp1 == null){
			temp1 = new ViewRect();
		}
		// The plot rectangle is kept in the parent's coordinates for comparison on the next
		// recalc.
		temp1.setBounds((int) (plotRect.getX() + getX()), (int) (plotRect.getY() + getY()), 
				(int)plotRect.getWidth(), (int)plotRect.getHeight());
		if(oldPlotRect == null){
			oldPlotRect = new ViewRect();
		}
		oldPlotRect.setRect(temp1);
		oldAreaX = getX(); oldAreaY = getY();
	}
	
	public void removeSeries(int si){
		// si is a position in the series list; negative or out-of-range positions are ignored.
		if(si < 0){
			return;
		}
		int[] series = EditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex, -1);
		if(series != null){
			if(si >= series.length){
				return ;
			}
			EditUtil.removeAttr(chart.isheet, chart.chartIndex, 720896, series[si]);
			EditUtil.removeAttr(chart.isheet, chart.chartIndex, 655360, series[si]);
			AttrIndexLookup.setSeriesChanged(chart.isheet, chart.chartIndex, true);
			AttrIndexLookup.setDataChanged(chart.isheet, chart.chartIndex, true);
			
			chart.dataChange();
		}
	}
	
	@Override
	public void run() {
		try {
			// pickType 2 re-picks at once; otherwise an interrupt during this sleep cancels the
			// re-pick silently.
			if (pickType != 2) {
				Thread.sleep(300);
			}
			
			di = chartDrawList.get(chart.getDrawIndex()).pickData(pickType, p, chart.getWidthScale(), chart.getHeightScale());
			chart.setDataIndex(di);
			if(di != 0){
				if ((di & 0xffff) != 0){
					chart.setSelectedItem(14);
				}else{
					chart.setSelectedItem(13);
					// Selecting a whole series ends the pending re-pick here.
					if(t != null){
						t.interrupt();
						t = null;
					}
				}
			}
		} catch (InterruptedException e) {
		}
	}
	
	private int di;
	private int pickType = 0;
	private ViewPoint p;
	private Thread t;
	
	public void setDI(int di){
		this.di = di;
	}
	
	public void setDataTableOption(int type) {
		// type 0 clears both bits, 1 sets bit 2 of -197 only, 2 sets it and bit 0 of -192; other
		// values change nothing.
		if(type < 0 || type > 2){
			return;
		}
		
		int option = AttrIndexLookup.getAttr(chart.isheet, chart.chartIndex, 196608, -197);
		AttrIndexLookup.setAttr(chart.isheet, chart.chartIndex, 196608, -197,
				AttrIndexLookup.setBit(option, type > 0, 2));
		
		option = AttrIndexLookup.getAttr(chart.isheet, chart.chartIndex, 393216, -192);
		AttrIndexLookup.setAttr(chart.isheet, chart.chartIndex, 393216, -192,
				AttrIndexLookup.setBit(option, type == 2, 0));
	}
	
	@Override
	public void setHeightScale(float ms) {
		AttrIndexLookup.setFloatAttr(chart.isheet, chart.chartIndex, 262144, 16214, ms);
	}
	
	public void setPickType(int type){
		this.pickType = type;
	}
	
	public void setSelected(boolean selected){
		// false gives -1, true selects item 1; the data index is always reset.
		chart.setSelectedItem(!selected?-1:1);
		chart.setDataIndex(0);
	}
	
	public void setTableLineFlag(int type) {
		// Replaces the whole -192 value, not one bit.
		AttrIndexLookup.setAttr(chart.isheet, chart.chartIndex, 393216, -192,
				type);
	}

	public void setTableSelected(boolean selected) {
		chart.setSelectedItem(!selected?-1:12);
		chart.setDataIndex(0);
	}

	public void setTableVisible(boolean visible) {
		int option = AttrIndexLookup.getAttr(chart.isheet, chart.chartIndex, 196608, -197);
		AttrIndexLookup.setAttr(chart.isheet, chart.chartIndex, 196608, -197,
				AttrIndexLookup.setBit(option, visible, 2));
	}
	
	@Override
	public void setWidthScale(float ms) {
		AttrIndexLookup.setFloatAttr(chart.isheet, chart.chartIndex, 262144, 16213, ms);
	}
	
	@Override
	public void setXScale(float ms) {
		AttrIndexLookup.setFloatAttr(chart.isheet, chart.chartIndex, 262144, 16211, ms);
	}
	
	@Override
	public void setYScale(float ms) {
		AttrIndexLookup.setFloatAttr(chart.isheet, chart.chartIndex, 262144, 16212, ms);
	}
}
