/*
 * Records an undoable change to the data ranges behind a chart's series, and the constructors
 * apply the change at once. One constructor overwrites one MultiRange address of the selected
 * series, or, for kind 2, that slot in every series. It first saves copies of two sub-object rows
 * into the sheet of type 14. The other constructor rebuilds every series source from a cell block
 * after saving a copy of the whole chart row. undo and redo both call undoOrRedo, which swaps the
 * live rows with the saved copies, and selectItem decides which rows are swapped.
 */
package emo.chart.model;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;

import emo.chart.control.VChart;
import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.commonkit.ChartAttrUtil;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;

/**
 * Edit of adjust series address in Chart
 */
public class AdjustSeriesAddrEdit extends EAbstractUndoableEdit {

	private VChart vChart;
	private DoorsSheet srcSheet;
	private int chartIndex;
	private ShapeObject solidObject;
	private DoorsSheet dSheet;
	/**
	 * Row in dSheet holding the saved range sub-object row; after each swap it points at the row
	 * holding the state just replaced.
	 */
	private int oldRangeRow;
	/**
	 * Row in dSheet holding the saved chart row; only the whole-chart branch of undoOrRedo reads
	 * it.
	 */
	private int oldChartRow;
	private int oldSeriesRow;
	
	/**
	 * Selection at construction; zero sends undoOrRedo to the whole-chart swap, and the rebuild
	 * constructor always sets zero.
	 */
	private int selectItem;
	/**
	 * Packed data index captured at construction and restored after each undo or redo.
	 */
	private int selectIndex;
	
	
	/**
	 * Constructor, changes one address of the selected series
	 * @param solidObject solidObject
	 * @param vChart vChart
	 * @param range range
	 * @param kind which address is changed
	 */
	public AdjustSeriesAddrEdit(ShapeObject solidObject, VChart vChart, BasicRange range, int kind) {
		int row;
		this.vChart = vChart;
		this.solidObject = solidObject;
		this.srcSheet = vChart.isheet;
		chartIndex = vChart.chartIndex;
		// Its row object holds the MultiRange values that each series points into by slot number
		// n.
		row = ChartAttrUtil.findSubObjectRow(srcSheet, chartIndex, 589824);
		// keep copies of the current rows in the temporary sheet for undo
		dSheet = this.srcSheet.getParent().getSheetByType(14);
		oldRangeRow = AttrUtil.copyRow(this.srcSheet, row, dSheet, -1, 1);

		int row_ = ChartAttrUtil.findSubObjectRow(srcSheet, chartIndex, 720896);
		oldSeriesRow = AttrUtil.copyRow(srcSheet, row_, dSheet, -1, 268435456);
		this.selectItem = vChart.getSelectItem();
        this.selectIndex = vChart.getDataIndex();
        // the high half of the data index holds the series number plus one
        int index = (selectIndex >> 16) - 1;
		// For example a data index of 0x00020005 shifts to 2 and gives series index 1. If no
		// source is found the constructor returns, but the rows were already copied, so undo still
		// swaps them.
		AbstractDoorsObject source = ChartDataUtils.getSeriesSourceAt(srcSheet, chartIndex, index);
		if(source == null){
			return;
		}
		int n = -1;
		// kind picks which attribute of the series source holds the slot number; any kind outside
		// 0 to 3 leaves n at -1 and ends the constructor.
		if(kind == 0){
			n = AttrUtil.getInt(source.getOthers(), 16238);
		}else if(kind == 1){
			n = AttrUtil.getInt(source.getOthers(), 16236);
		}else if(kind == 2){
			n = AttrUtil.getInt(source.getOthers(), 16237);
		}else if(kind == 3){
			n = AttrUtil.getInt(source.getOthers(), 16239);
		}
		
		// Both values mean the series has no slot for this address, so nothing is written and the
		// chart is not refreshed.
		if(n == -1 || n == Integer.MAX_VALUE){
			return;
		}
		Object[] attrValues = srcSheet.getRowObject(row);
		MultiRange ms = (MultiRange) attrValues[n];
		// Only the first area's bounds are taken from range, then the value is written back
		// through modifyRowObjectOneValue.
		ms.getStartRows()[0] = range.getStartRow();
		ms.getStartColumns()[0] = range.getStartColumn();
		ms.getEndColumns()[0] = range.getEndColumn();
		ms.getEndRows()[0] = range.getEndRow();
		srcSheet.modifyRowObjectOneValue(row, n, ms);
		// For kind 2 the same range is copied into that slot of every other series so all of them
		// share it; series without a slot are skipped.
		if(kind == 2){
			int[] indexs = ChartDataUtils.getSeriesSourceIndices(srcSheet, chartIndex);
			for(int i = 0; i < indexs.length; i++){
				if(indexs[i] != index){
					source = ChartDataUtils.getSeriesSourceAt(srcSheet, chartIndex, indexs[i]);
					n = AttrUtil.getInt(source.getOthers(), 16237);
					if(n == -1 || n == Integer.MAX_VALUE){
						continue;
					}
					attrValues = srcSheet.getRowObject(row);
					ms = (MultiRange) attrValues[n];
					ms.getStartRows()[0] = range.getStartRow();
					ms.getStartColumns()[0] = range.getStartColumn();
					ms.getEndColumns()[0] = range.getEndColumn();
					ms.getEndRows()[0] = range.getEndRow();
					srcSheet.modifyRowObjectOneValue(row, n, ms);
				}
			}
		}
		
		// Flags the stored chart and the view for fresh data and layout, recalculates at once,
		// then clears the recalc flag before repainting.
		ChartAttrUtil.setNeedsDataRefresh(vChart.isheet, vChart.chartIndex, true);
        ChartAttrUtil.setNeedsLayOut(vChart.isheet, vChart.chartIndex, true);
		ChartSeriesData.refreshAllCharts();
        vChart.setNeedLayout(true);
        vChart.setNeedRefreshData(true);
        vChart.recalc();
        vChart.setRecalc(false);
        vChart.repaint();
	}
	
	/**
	 * Constructor, rebuilds the series sources from the given ranges
	 * @param solidObject solidObject
	 * @param vChart vChart
	 * @param ranges value ranges, name ranges and category ranges
	 */
	public AdjustSeriesAddrEdit(ShapeObject solidObject, VChart vChart, BasicRange[] ranges) {
		this.vChart = vChart;
		this.solidObject = solidObject;
		this.srcSheet = vChart.isheet;
		chartIndex = vChart.chartIndex;
		
		dSheet = this.srcSheet.getParent().getSheetByType(14);
		// The whole chart row is saved before any series changes, so undoOrRedo can restore it
		// with one copy.
		oldChartRow = AttrUtil.copyRow(this.srcSheet, chartIndex, dSheet, -1, 33554432);
		
		this.selectItem = 0;
		
		// Bit 8 of the stored flag tells whether each series runs along a row (true) or down a
		// column.
		boolean isSeriesInRow = ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrStoredFlag(vChart.isheet, vChart.chartIndex, 196608, -197), 8);
		String sSheetName = srcSheet.getParent().getBookName();
		int sheetID = srcSheet.getMainSheet().getID();
		
		int chartType = vChart.getChartType();
		// Without a value range nothing is rebuilt, though the chart is still refreshed and the
		// saved copy kept.
		if(ranges[0] != null){
			ChartDataUtils.clearAttrValue(srcSheet, chartIndex, 196608, -1, -1, 16210, false);
			Object[] sources = null;
			if(isSeriesInRow){
				int startRow = ranges[0].getStartRow();
				int startColumn = ranges[0].getStartColumn();
				int endRow = ranges[0].getEndRow();
				int endColumn = ranges[0].getEndColumn();
				MultiRange nameRanges = null;
				MultiRange valueRanges = null;
				MultiRange cateRanges = null;
				MultiRange bubbleRanges = null;
				// Each row of ranges[0] becomes one series: values are that row across its
				// columns, the name is that row across ranges[1]'s columns, and all series share
				// all of ranges[2] as categories. For example rows 2 to 4 give three series.
				for(int i = startRow; i <= endRow; i++){
					if(ranges.length > 2 && ranges[2] != null){
						cateRanges = new MultiRange(sSheetName, sheetID, ranges[2].getStartRow(), ranges[2].getStartColumn(), ranges[2].getEndRow(), ranges[2].getEndColumn(), false);
					}
					if(ranges.length > 1 && ranges[1] != null){
						nameRanges = new MultiRange(sSheetName, sheetID, i, ranges[1].getStartColumn(), i, ranges[1].getEndColumn(), false);
					}
					// For chart type 8 each series uses two rows; rows 2 to 5 give two series, 2
					// with 3 and 4 with 5, and an unpaired last row gets no size range.
					if(chartType != 8){
						valueRanges = new MultiRange(sSheetName, sheetID, i, startColumn, i, endColumn, false);
					}else{
						valueRanges = new MultiRange(sSheetName, sheetID, i, startColumn, i, endColumn, false);
						// bubble charts take the next row as bubble sizes
						if(i < endRow){
							i ++;
							bubbleRanges = new MultiRange(sSheetName, sheetID, i, startColumn, i, endColumn, false);	
						}else{
							bubbleRanges = null;
						}
					}
					sources = SeriesRangeBuilder.appendSeriesSource(sources, srcSheet, chartIndex, nameRanges, cateRanges, valueRanges, bubbleRanges);
				}
			}else{
				int startRow = ranges[0].getStartRow();
				int startColumn = ranges[0].getStartColumn();
				int endRow = ranges[0].getEndRow();
				int endColumn = ranges[0].getEndColumn();
				MultiRange nameRanges = null;
				MultiRange valueRanges = null;
				MultiRange cateRanges = null;
				MultiRange bubbleRanges = null;
				// The same layout by columns: each column is one series, named by that column
				// within ranges[1]'s rows.
				for(int i = startColumn; i <= endColumn; i++){
					if(ranges.length > 2 && ranges[2] != null){
						cateRanges = new MultiRange(sSheetName, sheetID, ranges[2].getStartRow(), ranges[2].getStartColumn(), ranges[2].getEndRow(), ranges[2].getEndColumn(), false);
					}
					if(ranges.length > 1 && ranges[1] != null){
						nameRanges = new MultiRange(sSheetName, sheetID, ranges[1].getStartRow(), i, ranges[1].getEndRow(), i, false);
					}
					if(chartType != 8){
						valueRanges = new MultiRange(sSheetName, sheetID, startRow, i, endRow, i, false);
					}else{
						valueRanges = new MultiRange(sSheetName, sheetID, startRow, i, endRow, i, false);
						// bubble charts take the next column as bubble sizes
						if(i < endColumn){
							i ++;
							bubbleRanges = new MultiRange(sSheetName, sheetID, startRow, i, endRow, i, false);	
						}else{
							bubbleRanges = null;
						}
					}
					sources = SeriesRangeBuilder.appendSeriesSource(sources, srcSheet, chartIndex, nameRanges, cateRanges, valueRanges, bubbleRanges);
				}
			}
			
			int oldIndex;
			// size counts the series shown now; new sources overwrite them in order, and the
			// surplus on one side is removed or appended.
			int size = ChartAttrUtil.countVisibleSeries(srcSheet, chartIndex);
			if(sources != null && sources.length != 0){
				int[] indexs = ChartDataUtils.getSeriesIndicesFlagged(srcSheet, chartIndex, true);
				int index = ChartAttrUtil.findSubObjectRow(srcSheet, chartIndex, 720896);
				Object[] attrValues = srcSheet.getRowObject(index);
				// Fewer new sources: the first sources.length series are overwritten, the rest are
				// removed with their linked objects and data points.
				if(sources.length <= size){
					for(int i = 0; i < sources.length; i++){
						// findIndexByOrder maps the series index to its slot in the series row,
						// and the new source takes that index so it keeps the place of the series
						// it replaces.
						oldIndex = ChartAttrUtil.findIndexByOrder(attrValues, 720896, indexs[i]);
						((SeriesSource)sources[i]).setIndex(indexs[i]);
						srcSheet.modifyRowObjectOneValue(index, oldIndex, sources[i]);
					}
					for(int i = sources.length; i < size; i++){
						ChartDataUtils.removeObject(srcSheet, chartIndex, 655360, indexs[i]);
						ChartDataUtils.removeObject(srcSheet, chartIndex, 720896, indexs[i]);
						// remove data point
						int[] pointIndexs = ChartDataUtils.getDataPointIndicesByGroup(srcSheet, chartIndex, indexs[i]);
						if(pointIndexs != null){
							for(int j = 0; j < pointIndexs.length; j++){
								ChartDataUtils.removeObject(srcSheet, chartIndex, 327680, pointIndexs[j]);
							}
						}
					}
					// A null result means no series remain, and four further chart sub-objects are
					// then removed.
					indexs = ChartDataUtils.getSeriesIndicesOrdered(srcSheet, chartIndex, false, false, false);
					if(indexs == null){
						ChartDataUtils.removeObject(srcSheet, chartIndex, 131072, 2);
						ChartDataUtils.removeObject(srcSheet, chartIndex, 786432, 3);
						ChartDataUtils.removeObject(srcSheet, chartIndex, 131072, 3);
						ChartDataUtils.removeObject(srcSheet, chartIndex, 786432, 4);
					}
				}else{
					// More new sources: every existing series is overwritten and the extra sources
					// are added as new series.
					for(int i = 0; i < size; i++){
						oldIndex = ChartAttrUtil.findIndexByOrder(attrValues, 720896, indexs[i]);
						((SeriesSource)sources[i]).setIndex(indexs[i]);
						srcSheet.modifyRowObjectOneValue(index, oldIndex, sources[i]);
					}
					for(int i = size; i < sources.length; i ++){
						ChartDataUtils.addSeriesSource(srcSheet, chartIndex, (SeriesSource)sources[i], false);
					}
				}
			}
		}
		
		// Refreshes as the first constructor does, but also resets the selection to item 0 and
		// marks the style thumbnail for redraw.
		ChartAttrUtil.setNeedsDataRefresh(vChart.isheet, vChart.chartIndex, true);
        ChartAttrUtil.setNeedsLayOut(vChart.isheet, vChart.chartIndex, true);
		ChartSeriesData.refreshAllCharts();
		this.vChart.setSelectedItem(0);
        vChart.setNeedLayout(true);
        vChart.setNeedRefreshData(true);
        vChart.recalc();
        vChart.setRecalc(false);
        vChart.repaint();
        this.vChart.setChangeStyleThumbnail(true);
        
        // App type 2 with an active table fires action 663; app type 1 asks the word view to
        // redraw.
        if(MainApp.getInstance().getAppType() == 2 && MainApp.getInstance().getActiveTable() != null){
			MainApp.getInstance().actionEvent(663, Boolean.TRUE);
		}else if(MainApp.getInstance().getAppType() == 1 && MainApp.getInstance().getEWord() != null){
			MainApp.getInstance().getEWord().postInvalidate();
		}
	}

	
    /**
     * Each call swaps the live state with the saved copy, so a second call brings back the first
     * state.
     */
    private void undoOrRedo(){
    		if(this.selectItem != 0){
				// swap the current rows with the saved copies in the temporary sheet
				int iChartRow = ChartAttrUtil.findSubObjectRow(this.srcSheet, this.vChart.chartIndex, 589824) ;
				int row_ = ChartAttrUtil.findSubObjectRow(this.srcSheet, this.vChart.chartIndex, 720896) ;	
                // The live row is copied out before the saved row is copied over it, because
                // copying first would overwrite the state that must be kept for the next swap.
                int newRangeRow = AttrUtil.remapAttrRow(this.srcSheet, iChartRow, dSheet, -1, dSheet.getID(), this.srcSheet.getID());
				int oldrow = AttrUtil.remapAttrRow(dSheet, oldRangeRow, this.srcSheet, iChartRow, dSheet.getID(), this.srcSheet.getID());
				oldRangeRow = newRangeRow;
				
				int newSeriesRow = AttrUtil.remapAttrRow(this.srcSheet, row_, dSheet, -1, dSheet.getID(), this.srcSheet.getID());
                int z = AttrUtil.remapAttrRow(dSheet, oldSeriesRow, this.srcSheet, row_, dSheet.getID(), this.srcSheet.getID());
				oldSeriesRow = newSeriesRow;
				// The row numbers returned by the swap are stored in attributes 16208 and 16210 of
				// the chart's 196608 sub-object.
				ChartAttrUtil.setOthersInt(this.srcSheet, this.vChart.chartIndex, 196608, 16208, z);
				ChartAttrUtil.setOthersInt(this.srcSheet, this.vChart.chartIndex, 196608, 16210, oldrow);
			}else{
				// Whole-chart swap: the live chart row is saved first, then the saved row is
				// copied back, and the returned row index is given to both the application chart
				// and the view.
				int z = AttrUtil.copyRow(this.srcSheet, this.vChart.chartIndex, this.dSheet, -1, 167772160);
				
				AttrUtil.setAttrOwner(srcSheet, vChart.chartIndex, 0, srcSheet.getID());
				chartIndex = AttrUtil.copyRow(dSheet, oldChartRow, srcSheet, vChart.chartIndex, 33554432);
				vChart.getApplicatinChart().setIndex(chartIndex);
				vChart.setChartIndex(srcSheet, chartIndex);
				oldChartRow = z;
			}
	        ChartAttrUtil.setNeedsDataRefresh(this.vChart.isheet, this.vChart.chartIndex , true);
	        ChartAttrUtil.setNeedsLayOut(this.vChart.isheet, this.vChart.chartIndex, true);
	        ChartSeriesData.refreshAllCharts();
	        vChart.setNeedLayout(true);
	        vChart.setNeedRefreshData(true);
	        // When the active sheet view's pivot value 36 is false, all selections are cleared,
	        // only the chart's shape is reselected and the editor is synced to it.
	        if(selectItem >= 0){
	        	SheetView sheetView = MainApp.getInstance().getActiveTable();
				if(sheetView != null && sheetView.getPivotValue(36, null) == Boolean.FALSE){
					this.vChart.getChartMediator().deSelectAll();
				   	((EditorController)sheetView.getPivotValue(21, null)).deSelectAll();
				   	if(this.solidObject != null){
			     		this.solidObject.setSelected((EditHandler)sheetView.getPivotValue(22, null), true);
				   	}
			     	((EditorController)sheetView.getPivotValue(21, null)).synchronizeState(this.solidObject);
				}
	        }
            // Restores the data index and selected item captured at construction, so the same
            // series is highlighted again.
            this.vChart.setDataIndex(selectIndex);
            this.vChart.setSelectedItem(selectItem);
            vChart.recalc();
            vChart.setRecalc(false);
            
            // In app type 2 the slide view is invalidated when no table is active, and action 663
            // fires either way.
            if(MainApp.getInstance().getAppType() == 2){
				if(MainApp.getInstance().getActiveTable() == null){
					MainApp.getInstance().getPptSlideView().invalidate();
				}
				MainApp.getInstance().actionEvent(663, Boolean.TRUE);
			}else if(MainApp.getInstance().getAppType() == 1 && MainApp.getInstance().getEWord() != null){
				MainApp.getInstance().getEWord().postInvalidate();
			}
    }
	
	/**
	 * Undo
	 * @return is success
	 */
	@Override
	public boolean undo(){
		// The base class check runs first; if it refuses, the chart is left as it is and false is
		// returned.
		if(!super.undo()){
			return false;
		}
		undoOrRedo();
		return true;
	}
	
	/**
	 * Redo
	 * @return is success
	 */
	@Override
	public boolean redo(){
		// Same as undo: the swap is its own inverse, so redo calls the same method.
		if(!super.redo()){
			return false;
		}
		undoOrRedo();
		return true;
	}
}
