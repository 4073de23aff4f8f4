/*
 * Edit view for the shapes of a chart: it keeps width and height scale factors, a colour model,
 * link-box and print flags, and paints the model's objects with those settings. paintAllObject
 * holds the shape being edited back and draws it last, while stopChartEdit and deselectCharts stop
 * editing on embedded application charts found in the mediator's selection.
 */
package app.chart.view;

import android.content.Context;

import app.editor.ShapeObject;
import doc.model.api.DocumentEvent;

import com.android.java.awt.Graphics2D;
import com.android.java.awt.Point;
import com.android.java.awt.geom.Point2D;

import emo.chart.control.VChart;
import emo.chart.model.ApplicationChart;
import emo.commonkit.SheetUtils;
import emo.commonkit.font.GraphicsContext;
import emo.doors.info.SheetOptions;
import emo.graphics.GraphicsEditView;
import emo.graphics.PointerTarget;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.ss.PivotCellProvider;
import emo.simpletext.control.TextChangeListener;

public class ChartView extends GraphicsEditView implements TextChangeListener{

	
	/**
	 * Width scale, set by setWidthScale and returned as the view scale.
	 */
	private float viewScale = 1.0f;
	private float heightScale = 1.0f;
	private boolean linkBox;
	private int colorModel;
	private boolean printMode;

	public ChartView(Context context, GraphicsMediator mediator)
	 {
		super(context, mediator);
		new Point();
		PointerTarget.create(null, -1, null);
	    setDndDragging(false);
	 }


	@Override
	public void updateStructure(DocumentEvent event) {
	}

	@Override
	 public void changedUpdate(DocumentEvent event) {
	}

	

	@Override
	public double getViewScale() {
			return viewScale;
		}

	public void setWidthScale(float widthScale) {
		this.viewScale = widthScale;
	}

	public void setHeightScale(float heightScale2) {
		this.heightScale = heightScale2;
	}

	@Override
	public double getWHScale() {
		// Width scale over height scale; for example 2.0 wide and 0.5 high gives 4.0.
		return viewScale / heightScale;
	}

	@Override
	public int getAppType() {
		return 3;
	}

	@Override
	 public ShapeObject[] getCurrentObjects(){
	        // Also caches the model's objects in the inherited currentObjects field.
	        return currentObjects=mediator.getModel().getCurrentObjects();
	    }
	
	public void setLinkBox(boolean linkBox) {
		this.linkBox = linkBox;

	}

	public void setPrint(boolean printMode) {
		this.printMode = printMode;
	}
	
	
	
	@Override
    public void processEscAction()
    {
        mediator.escAction();
    }
	
	 /**
     * 设置显示的颜色模式
     * @param colorModel
     */
    public void setColorModel(int colorModel) {
    	this.colorModel = colorModel;
    }

    public void applyFont(GraphicsContext context)
	 {
		preparePaintCompoent(context);
	 }
	
	@Override
	public void paintAllObject(Graphics2D g, ShapeObject[] allPaintObject, double x, double y, Point2D clip,PivotCellProvider p)
	 { 
		// Nothing is painted unless SheetOptions.isDoorsAutoHide() is true.
		if (!SheetOptions.isDoorsAutoHide()) return;
		
		int count = allPaintObject.length;
		ShapeObject tmpObject = null;
		// While the inherited isPrintMode flag is on, objects whose print mode is not 1 are
		// skipped.
		for(int n=0;n < count;n++)
		{
			// 如果是打印或预览,filter掉需要显示的图表
			if(isPrintMode && allPaintObject[n].getPrintMode() != 1)
			   continue;
			// The object being edited is held back and painted after the rest, and only when the
			// edit mode is non-zero, so it lands on top.
			if(this.isEditing()&&allPaintObject[n]==editObject){
				tmpObject=allPaintObject[n];
				continue;
			}
			 // Link-box marking is set just for this paint and cleared after it, for the shape and
			 // for an embedded application chart.
			 if(linkBox){
				 allPaintObject[n].setLinkBox(true);
				if (allPaintObject[n].isChartType()&&allPaintObject[n].getDataByPointer() instanceof ApplicationChart){
	            	((ApplicationChart)allPaintObject[n].getDataByPointer()).setMemberOfLinkChart(true);
				}
			 }
			// Embedded application charts are flagged as child charts; this flag is not reset
			// afterwards.
			if (allPaintObject[n].isChartType()&&allPaintObject[n].getDataByPointer() instanceof ApplicationChart){
				((ApplicationChart)allPaintObject[n].getDataByPointer()).getVChart().setChildChart(true);
			}
			int model =this.colorModel;
			// The default colour model resolves per object: type 0 gets model 1, every other type
			// model 2.
			if (model == SheetUtils.defaultIndex)
				model = allPaintObject[n].getObjectType() == 0 ? 1 : 2;
			( allPaintObject[n]).paint(g,x, y, clip, false, false, -1,model, printMode, isDrawAbsorb);
			allPaintObject[n].setLinkBox(false);
			if (allPaintObject[n].isChartType()&&allPaintObject[n].getDataByPointer() instanceof ApplicationChart){
				((ApplicationChart)allPaintObject[n].getDataByPointer()).setMemberOfLinkChart(false);
			}
		}
		
		if (this.getEditMode() != 0) {		
			if (tmpObject != null) {
				 paintObject(g, tmpObject, x, y, clip,this.printMode);
			}
		}

	}

	
	@Override
	public void stopChartEdit(){
		// Passes false, so charts stop editing but stay selected.
		deselectCharts(false);
	}

	public void deselectCharts(boolean isClear) {
		ShapeObject[] shapes=this.mediator.getSelectedObjects();
		if (shapes==null) {return;}
		for (int i = 0,count=shapes.length; i <count; i++) {
			// Only type-3 shapes backed by an ApplicationChart are handled; each stops editing in
			// this view and hides its tip.
			if(shapes[i].getObjectType()==3)    {
				ShapeObject shape = shapes[i];
				if (shape != null){
					if (shape.getDataByPointer() instanceof ApplicationChart){
			    		ApplicationChart cob = (ApplicationChart)shape.getDataByPointer();
			    		VChart chart = cob.getVChart();
			    		cob.stopEdit(this);
			    		chart.hideTip();
			    		// A clear also deselects the shape and sets the chart's selected item to
			    		// -1.
			    		if (isClear){
				    		shape.setSelected(false);
				    		chart.setSelectedItem(-1);
			    		}
					} 
				}
			}
		}
	}


}
