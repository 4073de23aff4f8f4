/*
 * Mediates editing of shapes drawn inside a chart, on top of GraphicsMediator and an object
 * manager that deSelectAll and getActiveCellSheet cast to ChartObjectModel. Its main work is
 * clearContent, which picks among clearing chart title text, deleting the active chart, deleting
 * selected sheet shapes through the active table's editor, deleting shapes inside a ChartView, or
 * removing absorb points, and records undo for the shape deletions. The editor set through
 * setEditor is resynchronised after a local delete, and application type 3 is both reported and
 * stamped on new shapes.
 */
package app.chart.view;

import android.view.View;

import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ObjectManager;
import app.editor.ShapeObject;

import com.android.java.awt.Rectangle;

import emo.chart.control.ChartCommage;
import emo.chart.control.VChart;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.function.AbsorbPointHelper;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeUndoEditKit;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainApp;
import emo.resource.object.graphics.ChartWizardConstantsObj;

public class ChartController extends GraphicsMediator {

	/**
	 * Optional outer editor; when set, clearContent refreshes its state from its own selection
	 * after deleting this mediator's shapes.
	 */
	private EditorController editor;
	
	public ChartController(ObjectManager model){
		super(model);
	}
	
	@Override
	public UndoEdit2 addObject(int undo) {
		return null;
	}

	
	public EditorController getEditor() {
		return editor;
	}


	public void setEditor(EditorController editor) {
		this.editor = editor;
	}

	@Override
	public void clearContent(){
		
		// Two top-level paths: an active chart with a selected item of 0 or above takes the chart
		// branch; otherwise the shapes selected in this mediator are cleared.
		VChart vc = ChartCommage.getActiveVChart();
		if (vc != null && vc.getSelectItem() >= 0) {

	        PivotCellProvider table = MainApp.getInstance().getActiveTable();
	        vc.hideTip();
	        
	        // A positive selected item means a chart element is picked: while its title is being
	        // edited only the title text is cleared, otherwise the whole chart goes through
	        // ChartCommage.delete.
	        if ( vc.getSelectItem() > 0 ){
	        	if(vc.isTitleEdit()){
					vc.getWord().getActionManager().editClearContent(vc.getWord());
				}else{
					ChartCommage.delete(vc);
				}
	        	return;
	        }
	        if ( vc.getSelectItem() != 0 ) return;

	        // Item 0 with no active table, or on a sheet without the chart flag, deletes the
	        // selected shapes through the table's editor; only a sheet carrying the chart flag
	        // falls through to the chart-sheet handling below.
	        if ( table == null || !((SpreadsheetBook)table.getPivotValue(23, null)).getSheet().getSheetChartFlag() )
	        {
	        	if ( table != null )
	        	{
	        		// 计算undo
	        		final ECompoundEdit undo = new ECompoundEdit();
	        		EditorController shapeController = (EditorController)table.getPivotValue(21, null);
	        		ShapeObject[] objSelects = shapeController.getSelectedObjects();
	        		shapeController.getView().stopChartEdit();
	        		table.getPivotValue(41,null);

	        		// 保存undo
	        		ShapeUndoEditKit.CopyUndoEdit copyUndo = new ShapeUndoEditKit.CopyUndoEdit(shapeController,objSelects);
	        		// The copy edit is built from the selection captured before deletion and added
	        		// ahead of the delete edit, so the compound holds a restorable copy of the
	        		// shapes before the removal itself.
	        		undo.addEdit(copyUndo);
	        		UndoEdit2 edit = shapeController.deleteSelectObjects();
	        		// 保存undo
	        		undo.addEdit(edit);
	        		undo.end();
	        		shapeController.fireUndoableEditUpdate(undo, ChartWizardConstantsObj.CHART_FORMAT_UNDO[6]);

	        		// 恢复状态
	        		objSelects[0].setSelected((EditHandler)table.getPivotValue(22, null), false);
	        		shapeController.setObjectSelected(false);
	        		table.getPivotValue(43,Boolean.TRUE);
	        	}
	        	return;
	        }

	        // On a chart sheet the chart held by the active table is checked: if its own item is 0
	        // the active chart is deleted outright; otherwise shapes inside the chart view are
	        // deleted and recorded under the fixed presentation name string.
	        VChart chart = (VChart)MainApp.getInstance().getActiveTable().getPivotValue(26, null);
	        if(chart.getSelectItem() == 0){
	        	ChartCommage.delete(vc);
	        	return;
	        }
	        // Only a ChartView parent has a mediator to delete from; any other parent leaves the
	        // content untouched.
	        View view = vc.getParentComponent();
	        if(view == null || !(view instanceof ChartView)){
	        	return;
	        }
	        ((ChartView)view).stopChartEdit();
	        UndoEdit2 undo=((ChartView)view).getMediator().deleteSelectObjects();
	        ((ChartView)view).getMediator().fireUndoableEditUpdate(undo,"\u6e05\u9664");
		}else{
			// While absorb points are active, the clear removes them instead of any shape and
			// skips the formula bar refresh.
			if ( AbsorbPointHelper.isAbsorbPointActive() )
			{
				AbsorbPointHelper.deleteAbsorbPoints(true);
				return;
			}
        	UndoEdit2 undo=deleteSelectObjects();
			fireUndoableEditUpdate(undo,"\u6e05\u9664");
			setObjectSelected(false);
			// Read once into a local so the null check and both calls use the same editor.
			EditorController controller = this.editor; 
			if (controller != null && controller.getSelectedObjects() != null) {
				controller.synchronizeState(controller.getSelectedObjects());
			}
        }
		// Reached only after the chart-view deletion or the local shape deletion; every other
		// branch returns earlier.
		MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);		
	}

	@Override
	public void deSelectAll(ShapeObject object) {
		// The chart's own item selection is reset after the base class deselects the shapes, so
		// both are cleared together.
		super.deSelectAll(object);
		((ChartObjectModel)model).getChart().setSelectedItem(-2);

	}

	@Override
	public void formatAutoShape() {
	}

	@Override
	public DoorsSheet getActiveCellSheet() {
		// The sheet of the model's chart, the same sheet ChartObjectModel stores the shape cells
		// in.
		return ((ChartObjectModel)model).getChart().isheet;
	}


	@Override
	public int getAppType() {
		return 3;
	}

	@Override
	public int getDefaultColumn() {
		return 1;
	}


	@Override
	public void setDefaultOthers(ShapeObject shape) {
		super.setDefaultOthers(shape);
		// Shapes created here get cell position 0 and application type 3, matching getAppType.
		shape.setCellPosition(0);
		shape.setApplicationType(3);
	}
		

	@Override
	public void synchronizeState(ShapeObject[] shapes) {
		super.synchronizeState(shapes);

	}

	@Override
	public Rectangle getViewPortSize() {
		// Any view other than a ChartView, or one without positive width and height, yields an
		// empty rectangle; for example a 0 by 300 view gives 0,0,0,0.
		EditHandler v = view;
		if(v instanceof ChartView){
			ChartView cv = (ChartView)v;
			int width = cv.getWidth();
			int height = cv.getHeight();
			if (width > 0 && height > 0) {
				return new Rectangle(0,0,width,height);
			}
		}
		return new Rectangle(0,0,0,0);
	}

}
